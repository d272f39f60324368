/*
 * Gives a distance-only field magnitude for an isotropic source. It pairs the ZF0-scaled prefix
 * with the single-term correction sqrt(1 + 1/(kr)^2). init must set k and ePrefix before field is
 * called, or every result is undefined because it is zero times infinity.
 */
package com.pellaren.wasa.core;

public class NearFieldIsotropicMDE extends NearField {
    
    private double k;
    private double ePrefix;
    

    @Override
    public void init(Antenna antenna) {
        double f = antenna.getFrequency();
        setMaxDistance(4.796679328E08 / f);
        calcPrefix(f, antenna.gain(), antenna.getEfficiency());
    }
    
    private void calcPrefix(double frequency, double gain, double efficiency) {
        k = 2.0 * Math.PI * frequency / Constants.C0;
        // ZF0 is in the numerator here, matching the prefix in the inverse-square-and-quartic
        // variant.
        ePrefix = Math.sqrt(0.5 * gain * Constants.ZF0 / (efficiency * Math.PI));
    }
    

    @Override
    public double field(Vector3D p) throws ErrorCalculation {
        double r = p.norm();
        double kr = k * r;
        double kr2 = kr * kr;
        // For example, kr = 2 gives sqrt(1.25) ≈ 1.118 times prefix/r. The result is positive for
        // any finite r > 0.
        return ePrefix * Math.sqrt(1.0 + 1.0 / kr2) / r;
    }

    @Override
    public NearField sweep(SphericalAngles min, SphericalAngles max, double rot, Progress prog) throws ErrorCalculation {
        // The copy does not carry k or hPrefix over, and init restores them.
        return new NearFieldIsotropicMDE();
    }

    @Override
    public void loadSweepProgress(SphericalAngles min, SphericalAngles max, double rot, Progress prog) {        
    }

}
