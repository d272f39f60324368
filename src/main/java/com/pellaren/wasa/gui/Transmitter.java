package com.pellaren.wasa.gui;

public class Transmitter {

    public enum TransmitScheme {
        CW, SSB, AM, FM, TV, GSM, DTX, all
    };
    private TransmitScheme transmitScheme;
    /**
     * txCycle counts on-parts out of this divisor. toString prints txCycle/(6 - txCycle), so 2
     * gives "2/4".
     */
    public static final int CYCLE_DIVISOR = 6;
    private Integer txCycle;
    private Double frequency;
    private Double power;

    /***
     * Compares the transmitters to see if they are the same.
     * 
     * @param t2 is the second transmitter to compare
     * @return true if the transmitters are the same, false otherwise.
     */
    public boolean equals(Transmitter t2) {
	if (t2 == null) {
	    System.out.println("Transmitter.equals: t == null");
	    return false;
	}

	if (!Util.compare(transmitScheme, t2.transmitScheme)) {
	    System.out
		    .println("Transmitter.equals: transmitScheme differs: "
			    + this.transmitScheme + " vs. " + t2.transmitScheme);
	    return false;
	}

	if (!Util.compare(txCycle, t2.txCycle)) {
	    System.out.println("Transmitter.equals: txCycle differs: "
		    + this.txCycle + " vs. " + t2.txCycle);
	    return false;
	}
	if (!Util.compare(this.frequency, t2.frequency)) {
	    System.out.println("Transmitter.equals: frequency differs: "
		    + this.frequency + " vs. " + t2.frequency);
	    return false;
	}

	if (!Util.compare(this.power, t2.power)) {
	    System.out.println("Transmitter.equals: power differs: "
		    + this.power + " vs. " + t2.power);
	    return false;
	}
	System.out.println("Transmitter.equals: " + this + " equals " + t2);
	return true;

    }

    /***
     * Constructor with no parameters.
     */
    public Transmitter() {
    }
    
    /***
     * Copy Constructor
     * 
     * @param t is the transmitter to copy
     */
    public Transmitter(Transmitter t) {
	// Copying null leaves every field null. Otherwise the same enum and boxed values are shared.
	if (t == null)
	    return;
	transmitScheme = t.getTransmitScheme();
	txCycle = t.getTxCycle();
	frequency = t.getFrequency();
	power = t.getPower();
    }
    
    /*** checks if all transmitter data is non-null
	 * 
	 * @return true if all transmitter data is non-null, false otherwise.
	 */
	public boolean isComplete() {
	    // toString uses the same four-field test to decide whether to print anything.
	    return (transmitScheme != null && txCycle != null &&
		    frequency != null && power != null);
	}

    public Double getPower() {
        return power;
    }

    public void setPower(Double power) {
        this.power = power;
    }

    public Double getFrequency() {
        return frequency;
    }

    public void setFrequency(Double frequency) {
        this.frequency = frequency;
    }

    public Integer getTxCycle() {
        return txCycle;
    }

    /***
     * sets tx cycle.
     * 
     * @param txCycle
     */
    public void setTxCycle(Integer txCycle) {
	    this.txCycle = txCycle;
    }

    public TransmitScheme getTransmitScheme() {
        return transmitScheme;
    }

    public void setTransmitScheme(TransmitScheme transmitScheme) {
        this.transmitScheme = transmitScheme;
    }

    public void setTransmitScheme(String ts) {
        // valueOf is case-sensitive ("all" is lowercase). It throws IllegalArgumentException for
        // an unknown name and NullPointerException for null.
        this.transmitScheme = TransmitScheme.valueOf(ts);
    }

    /***
     * Formats the transmitter as a string.
     * 
     * @return a string with the transmit scheme and duty cycle fraction.
     */
    @Override
    public String toString() {
	// An incomplete transmitter prints as an empty string rather than showing null parts.
	if ((transmitScheme != null)&&(txCycle != null)&&(frequency != null)&&(power != null))
            return transmitScheme.toString() + " " + txCycle + "/"
                    + (CYCLE_DIVISOR - txCycle);
        else
            return "";
        }   
}
