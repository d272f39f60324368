/*
 * Holds an antenna type's patterns, efficiency, frequency and optional outline, shared by Antenna
 * instances. Gain is worked out lazily from the far pattern's directivity and cached, and the size
 * and far-field distance are derived from the outline and the wavelength.
 */
package com.pellaren.wasa.core;

public class AntennaDescription {

    // attributes

    private final String name;                  // name of the antenna

    private final FarFieldPattern farFieldPattern;
    private final NearField nearFieldE;
    private final NearField nearFieldH;

    // optional 3D near field, used for locations inside its region

    private final ExtraNearField extraNearFieldE;
    private final ExtraNearField extraNearFieldH;

    /**
     * The -1 sentinel makes gain() compute and cache the value on first use.
     */
    private double gain;                       // gain in direction of maximum, -1 until computed
    private double efficiency;                 // efficiency in 0..1
    private double frequency;                  // 0 < frequency, in Hz
    private Outline outline;                   // can be null

    public AntennaDescription(String name,
            FarFieldPattern farFieldPattern,
            NearField nearFieldE,
            NearField nearFieldH,
            ExtraNearField extraNearFieldE,
            ExtraNearField extraNearFieldH,
            Outline outline) {
        this.name = name;
        this.farFieldPattern = farFieldPattern;
        this.nearFieldE = nearFieldE;
        this.nearFieldH = nearFieldH;
        gain = -1;
        efficiency = 1.0;
        this.extraNearFieldE = extraNearFieldE;
        this.extraNearFieldH = extraNearFieldH;
        this.outline = outline;
    }

    public String getName() {
        return name;
    }

    public FarFieldPattern getFarFieldPattern() {
        return farFieldPattern;
    }

    public NearField getNearFieldE() {
        return nearFieldE;
    }

    public NearField getNearFieldH() {
        return nearFieldH;
    }

    public final ExtraNearField getExtraNearFieldE() {
        return extraNearFieldE;
    }

    public final ExtraNearField getExtraNearFieldH() {
        return extraNearFieldH;
    }

    public double gain() {
        // Cached after the first call, so a later setEfficiency no longer changes gain unless
        // setGain(-1) is called.
        if (gain==-1) {
            gain = efficiency*farFieldPattern.directivity();
            assert(gain>0.0);
        }
        return gain;
    }

    public double getEfficiency() {
        return efficiency;
    }

    public void setEfficiency(double efficiency) {
        this.efficiency = efficiency;
    }

    public void setGain(double gain) {
        this.gain = gain;
    }

    public double getFrequency() {
        return frequency;
    }

    double farFieldDistance() {
        double d = maxDimension();
        // Wavelength; needs a frequency set first, or it divides by zero.
        double l = Constants.C0/frequency;

        // 2 d^2 / lambda, never less than one wavelength. Example: with no outline, d = 0 and the
        // result is the wavelength.
        return Math.max(2.0*d*d/l, l);
    }

    public void setFrequency(double frequency) {
        assert frequency > 0;
        this.frequency = frequency;
    }

    public Outline getOutline() {
        return outline;
    }

    /**
     * @return maximum dimension in meters
     */
    public double maxDimension() {
        assert frequency > 0;
        if (outline==null) return 0;
        // A scaleable outline is given in wavelengths: a max dimension of 2 yields two wavelengths
        // in meters.
        if (outline.isScaleable()) return Constants.C0/frequency * outline.getMaxDimension();
        return outline.getMaxDimension();
    }

    /**
     * Called by Antenna.init with the owning antenna; null near fields are skipped.
     */
    public void init(Antenna ant) {
        if (nearFieldE!=null) nearFieldE.init(ant);
        if (nearFieldH!=null) nearFieldH.init(ant);
    }
}
