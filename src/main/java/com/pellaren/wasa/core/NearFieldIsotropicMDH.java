/*
 * Gives a distance-only magnitude for an isotropic source. It combines the prefix with ZF0 in the
 * denominator with the stronger correction sqrt(1 + 3/(kr)^2 + 5/(kr)^4). init computes k and
 * hPrefix from the antenna, and field depends on both being set beforehand.
 */
package com.pellaren.wasa.core;

public class NearFieldIsotropicMDH extends NearField {
    
    private double k;
    private double hPrefix;
    

    @Override
    public void init(Antenna antenna) {
        double f = antenna.getFrequency();
        setMaxDistance(4.796679328E08 / f);
        calcPrefix(f, antenna.gain(), antenna.getEfficiency());
    }
    
    private void calcPrefix(double frequency, double gain, double efficiency) {
        k = 2.0 * Math.PI * frequency / Constants.C0;
        // This prefix is smaller than the ZF0-in-numerator one by a factor of ZF0.
        hPrefix = Math.sqrt(0.5 * gain / (efficiency * Math.PI * Constants.ZF0));
    }
    

    @Override
    public double field(Vector3D p) throws ErrorCalculation {
        double r = p.norm();
        double kr = k * r;
        double kr2 = kr * kr;
        double kr4 = kr2 * kr2;
        // The 5/(kr)^4 term dominates close in. At kr = 0.5 the correction is sqrt(1 + 12 + 80) ≈
        // 9.64.
        return hPrefix * Math.sqrt(1.0 + 3.0 / kr2 + 5.0 / kr4) / r;
    }

    @Override
    public NearField sweep(SphericalAngles min, SphericalAngles max, double rot, Progress prog) throws ErrorCalculation {
        // Nothing depends on direction here, so a fresh instance suffices, but it needs init
        // again.
        return new NearFieldIsotropicMDH();
    }

    @Override
    public void loadSweepProgress(SphericalAngles min, SphericalAngles max, double rot, Progress prog) {        
    }

}
