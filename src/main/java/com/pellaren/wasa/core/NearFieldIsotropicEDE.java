/*
 * Gives a distance-only field magnitude around an isotropic source. init derives the factor k and
 * an amplitude prefix from the antenna's frequency, gain and efficiency, and field scales that
 * prefix by 1/r with a near-range correction in k·r. init must run before field, because both
 * fields start at zero and k = 0 would make the correction infinite.
 */
package com.pellaren.wasa.core;

public class NearFieldIsotropicEDE extends NearField {
    
    private double k;
    private double ePrefix;
    

    @Override
    public void init(Antenna antenna) {
        double f = antenna.getFrequency();
        // The limit is inversely proportional to frequency, so doubling f halves it.
        setMaxDistance(4.796679328E08 / f);
        calcPrefix(f, antenna.gain(), antenna.getEfficiency());
    }
    
    private void calcPrefix(double frequency, double gain, double efficiency) {
        k = 2.0 * Math.PI * frequency / Constants.C0;
        ePrefix = Math.sqrt(0.5 * gain * Constants.ZF0 / (efficiency * Math.PI));
    }
    

    @Override
    public double field(Vector3D p) throws ErrorCalculation {
        double r = p.norm();
        double kr = k * r;
        double kr2 = kr * kr;
        double kr4 = kr2 * kr2;
        // The correction sqrt(1 + 3/(kr)^2 + 5/(kr)^4) tends to 1 far out. At kr = 1 it is sqrt(9)
        // = 3, so the value is three times prefix/r.
        return ePrefix * Math.sqrt(1.0 + 3.0 / kr2 + 5.0 / kr4) / r;
    }

    @Override
    public NearField sweep(SphericalAngles min, SphericalAngles max, double rot, Progress prog) throws ErrorCalculation {
        // The new instance has k and ePrefix at zero, so init has to be called on it before field.
        return new NearFieldIsotropicEDE();
    }

    @Override
    public void loadSweepProgress(SphericalAngles min, SphericalAngles max, double rot, Progress prog) {        
    }

}
