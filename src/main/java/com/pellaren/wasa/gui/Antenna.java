/*
 * Holds one antenna's settings for a calculation: its model, cable, transmitter, orientation,
 * active flag, ground reflection factor and two optional guard distances, exposed as bean
 * properties. Derived values are looked up in the model's frequency data using the transmitter's
 * current frequency as the key: gain, half-power beam widths, side-lobe data, NEC data and the
 * ground flag. These lookups return null as soon as any link in that chain is missing. isComplete
 * checks that the values a calculation dereferences are present. getAntennaDigest folds the data
 * into a string, so two antennas can be compared by comparing their digests.
 */
package com.pellaren.wasa.gui;

import com.pellaren.wasa.core.CheckSafetyValues;
import com.pellaren.wasa.core.GUIGlue;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.TreeMap;

/** One Antenna definition, with all its parameters.
 *
 */
public class Antenna
{

    private AntennaModel model;
    private Cable cable;
    private Transmitter transmitter;
    private Orientation orientation;
    /** Antenna is active for the calculation.
     */
    private boolean active;

    /**
     * Compares the four parts with their own equals methods and the ground factor with exact
     * double equality; the active flag and guard distances are not compared. The parameter type is
     * Antenna, so this overloads Object.equals rather than overriding it, and a call through an
     * Object reference does not reach it. It throws NullPointerException if this antenna's model,
     * cable, transmitter or orientation is null.
     */
    public boolean equals(Antenna other)
    {
        boolean same = (other != null)
                && model.equals(other.model)
                && cable.equals(other.cable)
                && transmitter.equals(other.transmitter)
                && orientation.equals(other.orientation)
                && groundFactor == other.groundFactor;
        // Prints every comparison, with both antennas' descriptions, to standard output.
        System.out.println(this + " equals " + other + "? " + same);
        return same;
    }
    /** Ground reflection factor for this antenna.
     */
    private double groundFactor;
    /**
     * Optional guard distances: null means the value is not set, and getAntennaDigest leaves a
     * null value out.
     */
    private Double guardDistancePers;
    private Double guardDistanceImpl;

    public Antenna()
    {
        // Passing null takes the default branch of the copy constructor: fresh default parts,
        // ground factor 2, active false and no guard distances.
        this(null);
    }

    /** Construct an antenna from an existing one.
     * Set model into transient state so that the model will not be stored in XMLEncoder.
     *
     * @param other the antenna to copy from, null == none
     */
    public Antenna(Antenna other)
    {
        // Active is not assigned here, so a new antenna starts inactive.
        if (other == null) {
            model = new AntennaModel();
            cable = new Cable();
            transmitter = new Transmitter();
            orientation = new Orientation();
            groundFactor = 2.0d; // default ground reflection factor
            guardDistancePers = null;
            guardDistanceImpl = null;
        } else {
            model = new AntennaModel(other.getModel());
            cable = new Cable(other.getCable());
            transmitter = new Transmitter(other.getTransmitter());
            orientation = new Orientation(other.getOrientation());
            groundFactor = other.getGroundFactor();
            active = other.active;
            guardDistancePers = other.guardDistancePers;
            guardDistanceImpl = other.guardDistanceImpl;
        }
        // Marks the bean property named model as transient so XMLEncoder skips it when writing an
        // Antenna. Introspector caches bean info per class, so this setting applies to the class
        // as a whole and is repeated on each construction. If introspection fails, the exception
        // is only printed and the model property keeps its normal handling.
        try {
            BeanInfo info = Introspector.getBeanInfo(this.getClass());
            for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
                if (pd.getName().equals("model")) {
                    pd.setValue("transient", Boolean.TRUE);
                }
            }
        } catch (IntrospectionException e) {
            System.out.println(e);
        }
    }

    public AntennaModel getModel()
    {
        return model;
    }

    public void setModel(AntennaModel model)
    {
        this.model = model;
    }

    /**
     * Get the value of makerModel
     *
     * This returns a 2-element String array
     * [0] the device maker name/manufacturer
     * [1] the device model name
     *
     * @return the value of makerModel
     */
    public String[] getMakerModel()
    {
        // Returns null rather than an array when no model is set.
        return (model == null) ? null
                : new String[] {model.getMakerName(), model.getModelName()};
    }

    /**
     * Set the value of makerModel
     *
     * @param makerModel new value of makerModel
     */
    public void setMakerModel(String[] makerModel)
    {
        // Replaces the model with the shared list's entry for this maker and model name;
        // makerModel needs at least two elements.
        model = AntennaModelList.getInstance().getAntennaModelByMakerModel(makerModel[0], makerModel[1]);
    }

    public Cable getCable()
    {
        return cable;
    }

    public void setCable(Cable cable)
    {
        this.cable = cable;
    }

    public Transmitter getTransmitter()
    {
        return transmitter;
    }

    public void setTransmitter(Transmitter transmitter)
    {
        this.transmitter = transmitter;
    }

    public Orientation getOrientation()
    {
        return orientation;
    }

    public void setOrientation(Orientation orientation)
    {
        this.orientation = orientation;
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public Double getGuardDistancePers()
    {
        return guardDistancePers;
    }

    public void setGuardDistancePers(Double guardDistancePers)
    {
        this.guardDistancePers = guardDistancePers;
    }

    public Double getGuardDistanceImpl()
    {
        return guardDistanceImpl;
    }

    public void setGuardDistanceImpl(Double guardDistanceImpl)
    {
        this.guardDistanceImpl = guardDistanceImpl;
    }

    /////////////////////////////////// convenience getters
    public Double getFrequency()
    {
        return (transmitter == null) ? null : transmitter.getFrequency();
    }

    public void setFrequency(Double frequency)
    {
        // Unlike getFrequency, this does not check for null and throws NullPointerException when
        // no transmitter is set.
        transmitter.setFrequency(frequency);
    }

    public Double getGain()
    {
        // The model's gain at the transmitter frequency; returns null if the transmitter, its
        // frequency or the model is missing.
        return ((transmitter == null) || (transmitter.getFrequency() == null))
                ? null
                : (getModel() == null) ? null : (getModel().getGain(getFrequency()));
    }

    public Double getPower()
    {
        return (transmitter == null) ? null : transmitter.getPower();
    }

    public Double getEPlaneHPBW()
    {
        // Lookup chain: transmitter frequency, then the model's frequency data, then the E-plane
        // beam widths fetched with that frequency as the key.
        return ((transmitter == null) || (transmitter.getFrequency() == null))
                ? null
                : (getModel() == null) ? null
                : (getModel().getFrequencyData() == null) ? null
                : getModel().getFrequencyData().getEPlaneHPBW().get(transmitter.getFrequency());
    }

    public Double getHPlaneHPBW()
    {
        return ((transmitter == null) || (transmitter.getFrequency() == null))
                ? null
                : (getModel() == null) ? null
                : (getModel().getFrequencyData() == null) ? null
                : getModel().getFrequencyData().getHPlaneHPBW().get(transmitter.getFrequency());
    }

    public SideLobeData getEPlaneSLD()
    {
        // Unlike the beam-width getters, this also allows the side-lobe map itself to be null.
        // TreeMap.get needs an exact key match: with data stored only for 433.92 and 434.0, a
        // frequency of 433.9 returns null.
        if ((transmitter == null) || (transmitter.getFrequency() == null) || (model == null)) {
            return null;
        }
        FrequencyDataList fdl = getModel().getFrequencyData();
        if (fdl == null) {
            return null;
        }
        TreeMap<Double, SideLobeData> sld = fdl.getEPlaneSLD();
        return (sld == null) ? null : sld.get(transmitter.getFrequency());
    }

    public SideLobeData getHPlaneSLD()
    {
        if ((transmitter == null) || (transmitter.getFrequency() == null) || (model == null)) {
            return null;
        }
        FrequencyDataList fdl = getModel().getFrequencyData();
        if (fdl == null) {
            return null;
        }
        TreeMap<Double, SideLobeData> sld = fdl.getHPlaneSLD();
        return (sld == null) ? null : sld.get(transmitter.getFrequency());
    }

    public NecData getNecData()
    {
        return ((getModel() == null)
                || (getModel().getFrequencyData() == null)
                || (transmitter == null)
                || (transmitter.getFrequency() == null))
                ? null
                : getModel().getFrequencyData().getNecData().get(transmitter.getFrequency());
    }

    public boolean withGround()
    {
        // An antenna with no NEC data at this frequency, or NEC data with no ground flag, counts
        // as having no ground.
        NecData nec = getNecData();
        if (nec == null) {
            return false;
        }
        @SuppressWarnings("boxing")
        Boolean ground = nec.getGroundFlag();
        return (ground == null) ? false : ground;
    }

    /** Ground reflection factor for this antenna.
     * Default value is 2.
     */
    public double getGroundFactor()
    {
        return groundFactor;
    }

    /** Ground reflection factor for this antenna.
     * Default value is 2.
     */
    public void setGroundFactor(double groundFactor)
    {
        this.groundFactor = groundFactor;
    }

    /////////////////////////////////////////////////////////////////////////
    // utility methods
    /////////////////////////////////////////////////////////////////////////
    /** Check completeness of the needed data before starting the calculation
     *
     * Only checks the data needed to prevent null pointer exceptions.
     */
    public boolean isComplete()
    {
        // getFrequency and getGain already return null when the transmitter is missing, so that
        // case fails before the explicit transmitter test at the end.
        return (getModel() != null)
                && (getFrequency() != null)
                && (getGain() != null)
                && (getCable() != null)
                && (getOrientation() != null)
                && (getTransmitter() != null);
    }

    /** Create a descriptive name of this antenna.
     * @return the description, empty if model or transmitter is missing
     */
    @Override
    public String toString()
    {
        // For example, a model whose toString gives M with frequency 145.0 yields "M at 145.0
        // MHz", and with no frequency just "M".
        return ((getModel() == null) || (transmitter == null))
                ? ""
                : getModel().toString() + ((getFrequency() != null) ? (" at " + getFrequency() + " MHz") : "");
    }

    /** Get the name of the antenna model without frequency.
     */
    String getName()
    {
        // Gives the model name alone; AntennaChoiceDialog uses it for its checkbox labels.
        return (model == null) ? "" : model.getName();
    }

    /** Create a digest of the antenna data and model used.
     *
     * If the result of this method is equal for two antennas, they are
     * identical in all data included in the digest.
     *
     * @return the digest as string
     */
    public String getAntennaDigest()
    {
        // Values go into the digest in a fixed order: model digest, frequency, ground flag and
        // factor, position, angle limits, polarization, power, duty factor, modulation, cable
        // digest, and guard distances. Reordering the steps changes every digest, so older digests
        // could no longer be matched.
        Digest digest = new Digest();
        digest.addString("ANTENNADATA");
        if (model != null) {
            digest.addString(model.getAntennaModelDigest());
        }
        Double frequency = getFrequency();
        if (frequency != null) {
            digest.addDouble(frequency);
        }
        // The ground flag is derived from the NEC data at the current frequency, so a change of
        // frequency can change it.
        digest.addBoolean(withGround());
        digest.addDouble(getGroundFactor());
        Orientation orientation = getOrientation();
        if (orientation != null) {
            Double x = orientation.getXPos();
            Double y = orientation.getYPos();
            // The position is added only when both coordinates are set; with either one missing,
            // neither is added.
            if ((x != null) && (y != null)) {
                digest.addDouble(x);
                digest.addDouble(y);
            }
            Double thetamin = orientation.getVerticalAngleMin();
            if (thetamin != null) {
                digest.addDouble(thetamin);
            }
            Double thetamax = orientation.getVerticalAngleMax();
            if (thetamax != null) {
                digest.addDouble(thetamax);
            }
            Double psimin = orientation.getHorizontalAngleMin();
            if (psimin != null) {
                digest.addDouble(psimin);
            }
            Double psimax = orientation.getHorizontalAngleMax();
            if (psimax != null) {
                digest.addDouble(psimax);
            }
            Double rot = orientation.getPolarizationAngle();
            if (rot != null) {
                digest.addDouble(rot);
            }
        }
        Transmitter transmitter = getTransmitter();
        if (transmitter != null) {
            Double power = transmitter.getPower();
            if (power != null) {
                digest.addDouble(power);
            }
            // get calculated value of duty factor instead of just transmitter.getTxCycle()
            Double txCycle = GUIGlue.parseTxCycle(transmitter);
            if (txCycle != null) {
                digest.addDouble(txCycle);
            }
            CheckSafetyValues.Modulation modulation = GUIGlue.parseModulation(transmitter);
            // Modulation is added whenever a transmitter exists, using its string form.
            digest.addString(modulation.toString());
        }
        Cable cable = getCable();
        if (cable != null) {
            // The cable contributes its own digest string rather than separate values.
            digest.addString(cable.getCableDigest());
        }
        Double guardPers = getGuardDistancePers();
        if (guardPers != null) {
            digest.addDouble(guardPers);
        }
        Double guardImpl = getGuardDistanceImpl();
        if (guardImpl != null) {
            digest.addDouble(guardImpl);
        }
        digest.close();
        return Digest.digestToString(digest.digest());
    }

    /** No-op setter, the digest is always derived from the antenna data.
     */
    public void setAntennaDigest(String antennaDigest)
    {
    }
}
