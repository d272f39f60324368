/*
 * Models one transmitting antenna placed in the scene and computes its E and H field, as RMS and
 * peak values, at any model point. A caller configures cable, modulation, duty cycle, ground and
 * safety factors, then calls init to turn them into scalar prefixes, and for slewable antennas
 * also calls createSweep. field then picks the near, extra-near or far pattern by distance, blends
 * near and far in a transition band, and can add a mirrored ground image. The patterns come from
 * the shared AntennaDescription, or from the swept copies for slewable antennas.
 */
package com.pellaren.wasa.core;

public class Antenna extends Oriented3DEntity {

    // antenna attributes

    private final AntennaDescription description;
    private boolean active;
    private final double power;  // forward power to antenna
    private final boolean slewable;

    // only for slewable

    private SphericalAngles minSweep;
    private SphericalAngles maxSweep;

    // this fields are used to calculate field strength

    private double farFieldEPrefixRMS;
    private double farFieldEPrefixPeak;
    private double farFieldHPrefixRMS;
    private double farFieldHPrefixPeak;
    private double nearFieldEPrefixRMS;
    private double nearFieldEPrefixPeak;
    private double nearFieldHPrefixRMS;
    private double nearFieldHPrefixPeak;

    /**
     * Stays null until setColumn is called; only stored and returned here.
     */
    private Integer column = null;

    // used for calculating antenna field strength

    private CheckSafetyValues.Modulation modulation;
    /**
     * Default 1; enters the RMS prefixes under a square root, so 0.25 halves the RMS field.
     */
    private double txCycle;
    private Cable cable;
    /**
     * Linear power ratio in 0..1 taken from the cable's dB value by init; 1 means no loss.
     */
    private double cableAttenuation;
    private boolean useGround;
    /**
     * Default 2: field adds (groundFactor - 1) times the mirror field, so 2 adds the full image
     * and 1 adds none.
     */
    private double groundFactor;
    /**
     * Stored as a multiplier 1 + percent/100, so a setter call with 20 stores 1.2.
     */
    private double safetyFactorNearField;
    private double safetyFactorFarField;

    // sweep results, only for slewable

    FarFieldPattern sweepedFarFieldPattern;
    NearField sweepedNearFieldE;
    NearField sweepedNearFieldH;

    /**
     * Shared by both constructors so that both antenna kinds start from the same neutral factors.
     */
    private void setDefaults() {
        txCycle = 1;
        cableAttenuation = 1;
        useGround = false;
        safetyFactorNearField = 1.0;
        safetyFactorFarField  = 1.0;
        groundFactor = 2.0;
    }

    public Antenna(Vector3D pos, Vector3D orient, double rot,
            AntennaDescription description, double power) {
        super(pos,orient,rot);
        this.description = description;
        this.power = power;
        slewable = false;
        setDefaults();
        this.sweepedFarFieldPattern = null;
        this.sweepedNearFieldE = null;
        this.sweepedNearFieldH = null;
    }

    /**
     * The orientation is fixed to (1,0,0), because a slewable antenna is evaluated through sweep
     * patterns built from minSweep, maxSweep and the rotation, not through its own local frame.
     */
    public Antenna(Vector3D pos, SphericalAngles min, SphericalAngles max, double rot,
            AntennaDescription description, double power) {
        super(pos,new Vector3D(1,0,0),rot);
        this.minSweep = min;
        this.maxSweep = max;
        this.description = description;
        this.power = power;
        slewable = true;
        setDefaults();
    }

    /**
     * Must run after frequency, cable, modulation, txCycle and safety factors are set: the
     * prefixes are computed here once, so a later setter call has no effect until init runs again.
     */
    public void init() {
        description.init(this); // call init for nearfieldE / H

        // calculate cableAttenuation

        if (cable!=null) {
            double a = cable.attenuation(this.getFrequency());
            // dB to linear power ratio; the absolute value makes 3 and -3 dB both give 10^-0.3,
            // about 0.501.
            cableAttenuation = Math.pow(10.0, -Math.abs(a)/10.0);
            System.out.println("set cable attenuation "+cableAttenuation+" ("+a+" dB)");
        } else {
            cableAttenuation = 1.0;
        }

        calcEFieldPrefix();
        calcHFieldPrefix();
    }

    /**
     * Does nothing for fixed antennas; for slewable ones each present pattern is swept over
     * minSweep..maxSweep, and field needs this to have run, since it reads only the swept copies.
     */
    void createSweep(Progress prog) throws ErrorCalculation, InterruptedException {
        if (!slewable) return;

        System.out.println("create sweeped pattern");

        double rot = this.getRotationAngle();

        FarFieldPattern ff = description.getFarFieldPattern();
        if (ff!=null) sweepedFarFieldPattern = ff.sweep(minSweep, maxSweep, rot, prog);

        NearField ef = description.getNearFieldE();
        if (ef!=null) sweepedNearFieldE = ef.sweep(minSweep, maxSweep, rot, prog);

        NearField hf = description.getNearFieldH();
        if (hf!=null) sweepedNearFieldH = hf.sweep(minSweep, maxSweep, rot, prog);

        // The swept near fields are new objects, so they need the same init with this antenna that
        // init gave the originals.
        if (sweepedNearFieldE!=null) sweepedNearFieldE.init(this);
        if (sweepedNearFieldH!=null) sweepedNearFieldH.init(this);
    }

    /**
     * Runs the pattern sweep progress hooks with the same arguments createSweep would use, but
     * builds no pattern and stores nothing.
     */
    public void loadSweepProgress(Progress prog) {
        if (!slewable) return;

        double rot = this.getRotationAngle();

        FarFieldPattern ff = description.getFarFieldPattern();
        if (ff!=null) ff.loadSweepProgress(minSweep, maxSweep, rot, prog);

        NearField ef = description.getNearFieldE();
        if (ef!=null) ef.loadSweepProgress(minSweep, maxSweep, rot, prog);

        NearField hf = description.getNearFieldH();
        if (hf!=null) hf.loadSweepProgress(minSweep, maxSweep, rot, prog);
    }

    public Integer getColumn() {
        return column;
    }

    public void setColumn(Integer column) {
        this.column = column;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    private void calcEFieldPrefix() {
        double g = description.gain();
        double e = description.getEfficiency();
        // Power factors go under square roots because field strength scales with the square root
        // of power; RMS includes the duty cycle, peak does not.
        double crms = Math.sqrt(cableAttenuation * CheckSafetyValues.modulationFactorAvg(modulation) * txCycle);
        double cp   = Math.sqrt(cableAttenuation * CheckSafetyValues.modulationFactorPeak(modulation));

        // 0.5*sqrt(P*G*ZF0/pi) equals sqrt(P*G*ZF0/(4*pi)), so after division by r it gives the
        // far field E of power density P*G/(4*pi*r^2).
        farFieldEPrefixRMS = 0.5 * Math.sqrt(power * g * Constants.ZF0  / Math.PI);
        // The peak prefix is derived before the next line scales the base by crms, so it never
        // carries the duty cycle or average modulation factor.
        farFieldEPrefixPeak = farFieldEPrefixRMS * cp;
        farFieldEPrefixRMS *= crms;

        // The near field prefix uses efficiency, not gain; the near field data supplies the
        // spatial shape.
        nearFieldEPrefixRMS = Math.sqrt(0.5 * power * e);
        nearFieldEPrefixPeak = nearFieldEPrefixRMS * cp;
        nearFieldEPrefixRMS *= crms;

        // Safety factors are applied last, to RMS and peak alike; with farField set to 20 percent
        // every far value grows by 1.2.
        farFieldEPrefixRMS *= safetyFactorFarField;
        farFieldEPrefixPeak *= safetyFactorFarField;
        nearFieldEPrefixRMS *= safetyFactorNearField;
        nearFieldEPrefixPeak *= safetyFactorNearField;
    }

    private void calcHFieldPrefix() {
        double g = description.gain();
        double e = description.getEfficiency();
        double crms = Math.sqrt(cableAttenuation * CheckSafetyValues.modulationFactorAvg(modulation) * txCycle);
        double cp   = Math.sqrt(cableAttenuation * CheckSafetyValues.modulationFactorPeak(modulation));

        // The same as the E prefix with ZF0 in the denominator, so far-field E/H ratio equals ZF0.
        farFieldHPrefixRMS = 0.5 * Math.sqrt (power * g / (Constants.ZF0 * Math.PI));
        farFieldHPrefixPeak = farFieldHPrefixRMS * cp;
        farFieldHPrefixRMS *= crms;

        nearFieldHPrefixRMS = Math.sqrt(0.5 * power * e);
        nearFieldHPrefixPeak = nearFieldHPrefixRMS * cp;
        nearFieldHPrefixRMS *= crms;

        farFieldHPrefixRMS *= safetyFactorFarField;
        farFieldHPrefixPeak *= safetyFactorFarField;
        nearFieldHPrefixRMS *= safetyFactorNearField;
        nearFieldHPrefixPeak *= safetyFactorNearField;
    }

    public String name() {
        return description.getName();
    }

    @Override
    public String toString() {
        return "Antenna "+name()+" at "+getPosition();
    }

    public double getPower() {
        return power;
    }

    public boolean isSlewable() {
        return slewable;
    }

    public double getFrequency() {
        return description.getFrequency();
    }

    public double getEfficiency() {
        return description.getEfficiency();
    }

    public void setModulation(CheckSafetyValues.Modulation modulation) {
        this.modulation = modulation;
    }

    public CheckSafetyValues.Modulation getModulation() {
        return modulation;
    }

    public double getTxCycle() {
        return txCycle;
    }

    public void setTxCycle(double txCycle) {
        this.txCycle = txCycle;
    }

    public Cable getCable() {
        return cable;
    }

    public void setCable(Cable cable) {
        this.cable = cable;
    }

    public double cableAttenuation() {
        return cableAttenuation;
    }

    public boolean isUseGround() {
        return useGround;
    }

    public void setUseGround(boolean useGround) {
        this.useGround = useGround;
    }

    public double getGroundFactor() {
        return groundFactor;
    }

    public void setGroundFactor(double groundFactor) {
        this.groundFactor = groundFactor;
    }

    /**
     * Reports the factor back as a percent: a stored 1.2 returns 20.
     */
    public double getSafetyFactorNearField() {
        return (safetyFactorNearField-1.0)*100.0;
    }

    /**
     * The stored multiplier only reaches the fields once init recomputes the prefixes.
     */
    public void setSafetyFactorNearField(double s) {
        safetyFactorNearField = 1.0 + s/100.0;
    }

    public double getSafetyFactorFarField() {
        return (safetyFactorFarField-1.0)*100.0;
    }

    public void setSafetyFactorFarField(double s) {
        safetyFactorFarField = 1.0 + s/100.0;
    }

    /**
     * Pattern-free upper bound at distance r. A NaN quotient such as 0/0 is reported as infinite,
     * so a caller treats it as exceeding any limit.
     */
    public final double farFieldEMax(double r) {
        double e = farFieldEPrefixRMS/r;
        return Double.isNaN(e) ? Double.POSITIVE_INFINITY : e;
    }

    public final double farFieldHMax(double r) {
        double h = farFieldHPrefixRMS/r;
        return Double.isNaN(h) ? Double.POSITIVE_INFINITY : h;
    }

    /**
     * Writes erms, ep, hrms and hp of the given Field; E and H are chosen independently, each by
     * the same extra-near, blended near/far, or pure far rule, and the mirror pass repeats it for
     * the ground image.
     */
    public final void field(Vector3D p, Field field) throws ErrorCalculation {

        Vector3D loc = Vector3D.sub(p,getPosition());     // location in model
        NearField nearFieldE;
        NearField nearFieldH;
        ExtraNearField extraNearFieldE = description.getExtraNearFieldE();
        ExtraNearField extraNearFieldH = description.getExtraNearFieldH();
        FarFieldPattern farField;

        // Swept patterns are already in model coordinates, so a slewable antenna skips
        // convertToLocal and never uses the extra near fields.
        if (slewable) {
            farField = sweepedFarFieldPattern;
            nearFieldE = sweepedNearFieldE;
            nearFieldH = sweepedNearFieldH;
        } else {
            farField = description.getFarFieldPattern();
            nearFieldE = description.getNearFieldE();
            nearFieldH = description.getNearFieldH();
            loc = convertToLocal(loc);  // location on antenna
        }

        // r is the distance from the antenna's position and decides the near, blend or far zone
        // for both E and H.
        double r = Vector3D.norm(loc);

        double e;
        double h;

        // The extra near field wins wherever its region contains the point, before any distance
        // test.
        if (!slewable && (extraNearFieldE!=null) && extraNearFieldE.inside(loc)) {
            e = extraNearFieldE.field(loc);
            field.erms = nearFieldEPrefixRMS * e;
            field.ep   = nearFieldEPrefixPeak * e;
        } else
        if (nearFieldE!=null) {
            double nd = nearFieldE.getMaxDistance();
            // The transition band runs from the near field's maximum distance nd to 1.2*nd.
            double nd2 = 1.2*nd;

            double ermsf = 0.0;
            double epf   = 0.0;
            double ermsn = 0.0;
            double epn   = 0.0;

            // Each contribution is computed only in its own range, so a far pattern is not
            // evaluated close in and a near field is not evaluated beyond 1.2*nd.
            if (r>=nd) {
                e = farField.pattern(loc)/r;
                ermsf = farFieldEPrefixRMS * e;
                epf   = farFieldEPrefixPeak * e;
            }

            if (r<=nd2) {
                e = nearFieldE.field(loc);
                ermsn = nearFieldEPrefixRMS * e;
                epn   = nearFieldEPrefixPeak * e;
            }

            // At r exactly nd the near value alone is used, and at r exactly 1.2*nd the far value
            // alone.
            if (r>=nd2) {
                field.erms = ermsf;
                field.ep   = epf;
            } else
            if (r<=nd) {
                field.erms = ermsn;
                field.ep   = epn;
            } else {
                // Linear blend: nd=10, nd2=12, r=11 gives wf=0.5 and wn=0.5; the weights always
                // sum to 1.
                double wf = (r-nd)/(nd2-nd);
                double wn = (nd2-r)/(nd2-nd);
                field.erms = wf*ermsf+wn*ermsn;
                field.ep   = wf*epf+wn*epn;
            }
        } else
        {
            e = farField.pattern(loc)/r;
            field.erms = farFieldEPrefixRMS * e;
            field.ep   = farFieldEPrefixPeak * e;
        }

        if (!slewable && (extraNearFieldH!=null) && extraNearFieldH.inside(loc)) {
            h = extraNearFieldH.field(loc);
            field.hrms = nearFieldHPrefixRMS * h;
            field.hp   = nearFieldHPrefixPeak * h;
        } else
        if (nearFieldH!=null) {
            double nd = nearFieldH.getMaxDistance();
            double nd2 = 1.2*nd;

            double hrmsf = 0.0;
            double hpf   = 0.0;
            double hrmsn = 0.0;
            double hpn   = 0.0;

            if (r>=nd) {
                h = farField.pattern(loc)/r;
                hrmsf = farFieldHPrefixRMS * h;
                hpf   = farFieldHPrefixPeak * h;
            }

            if (r<=nd2) {
                h = nearFieldH.field(loc);
                hrmsn = nearFieldHPrefixRMS * h;
                hpn   = nearFieldHPrefixPeak * h;
            }

            if (r>=nd2) {
                field.hrms = hrmsf;
                field.hp   = hpf;
            } else
            if (r<=nd) {
                field.hrms = hrmsn;
                field.hp   = hpn;
            } else {
                double wf = (r-nd)/(nd2-nd);
                double wn = (nd2-r)/(nd2-nd);
                field.hrms = wf*hrmsf+wn*hrmsn;
                field.hp   = wf*hpf+wn*hpn;
            }

        } else {
            h = farField.pattern(loc)/r;
            field.hrms = farFieldHPrefixRMS * h;
            field.hp   = farFieldHPrefixPeak * h;
        }

        // Without ground the direct field is the whole result; the mirror pass below only adds to
        // it.
        if (!useGround) return;

        Vector3D posm = this.getPosition();

        // Reflects the antenna's position in the z=0 plane to place the image source.
        posm.z = -posm.z;

        // location from antmirror in model

        loc = Vector3D.sub(p,posm);
        // Flipping the z of the offset makes the point look as the image antenna sees it.
        loc.z = -loc.z;

        // location on antmirror (antenna); the swept patterns are in model coordinates

        if (!slewable) loc = convertToLocal(loc);
        r = Vector3D.norm(loc);

        Field fieldm = new Field();

        if (!slewable && (extraNearFieldE!=null) && extraNearFieldE.inside(loc)) {
            e = extraNearFieldE.field(loc);
            fieldm.erms = nearFieldEPrefixRMS * e;
            fieldm.ep   = nearFieldEPrefixPeak * e;
        } else
        if (nearFieldE!=null) {
            double nd = nearFieldE.getMaxDistance();
            double nd2 = 1.2*nd;

            double ermsf = 0.0;
            double epf   = 0.0;
            double ermsn = 0.0;
            double epn   = 0.0;

            if (r>=nd) {
                e = farField.pattern(loc)/r;
                ermsf = farFieldEPrefixRMS * e;
                epf   = farFieldEPrefixPeak * e;
            }

            if (r<=nd2) {
                e = nearFieldE.field(loc);
                ermsn = nearFieldEPrefixRMS * e;
                epn   = nearFieldEPrefixPeak * e;

            }

            if (r>=nd2) {
                fieldm.erms = ermsf;
                fieldm.ep   = epf;
            } else
            if (r<=nd) {
                fieldm.erms = ermsn;
                fieldm.ep   = epn;
            } else {
                double wf = (r-nd)/(nd2-nd);
                double wn = (nd2-r)/(nd2-nd);
                fieldm.erms = wf*ermsf+wn*ermsn;
                fieldm.ep   = wf*epf+wn*epn;
            }

        } else {
            e = farField.pattern(loc)/r;
            fieldm.erms = farFieldEPrefixRMS * e;
            fieldm.ep   = farFieldEPrefixPeak * e;
        }

        if (!slewable && (extraNearFieldH!=null) && extraNearFieldH.inside(loc)) {
            h = extraNearFieldH.field(loc);
            fieldm.hrms = nearFieldHPrefixRMS * h;
            fieldm.hp   = nearFieldHPrefixPeak * h;
        } else
        if (nearFieldH!=null) {
            double nd = nearFieldH.getMaxDistance();
            double nd2 = 1.2*nd;

            double hrmsf = 0.0;
            double hpf   = 0.0;
            double hrmsn = 0.0;
            double hpn   = 0.0;

            if (r>=nd) {
                h = farField.pattern(loc)/r;
                hrmsf = farFieldHPrefixRMS * h;
                hpf   = farFieldHPrefixPeak * h;
            }

            if (r<=nd2) {
                h = nearFieldH.field(loc);
                hrmsn = nearFieldHPrefixRMS * h;
                hpn   = nearFieldHPrefixPeak * h;
            }

            if (r>=nd2) {
                fieldm.hrms = hrmsf;
                fieldm.hp   = hpf;
            } else
            if (r<=nd) {
                fieldm.hrms = hrmsn;
                fieldm.hp   = hpn;
            } else {
                double wf = (r-nd)/(nd2-nd);
                double wn = (nd2-r)/(nd2-nd);
                fieldm.hrms = wf*hrmsf+wn*hrmsn;
                fieldm.hp   = wf*hpf+wn*hpn;
            }

        } else {
            h = farField.pattern(loc)/r;
            fieldm.hrms = farFieldHPrefixRMS * h;
            fieldm.hp   = farFieldHPrefixPeak * h;
        }

        // add mirror field to field
        // field = field + (groundfactor - 1) * [mirrored field]

        double ref = groundFactor - 1.0;
        // Peak and RMS are summed as magnitudes with no phase.
        field.erms += ref * fieldm.erms;
        field.ep   += ref * fieldm.ep;
        field.hrms += ref * fieldm.hrms;
        field.hp   += ref * fieldm.hp;
    }

    public final double gain() {
        return description.gain();
    }

    public final double maxDimension() {
        return description.maxDimension();
    }

    double farFieldDistance() {
        return description.farFieldDistance();
    }
}
