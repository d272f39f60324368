/*
 * An angular pattern that returns one constant in every direction, 1 by default. Its power
 * integral and sweep follow directly from that constant.
 */
package com.pellaren.wasa.core;

public class OmniPattern extends AngularPattern {
    
    private double value;
    
    
    public OmniPattern() {
        value = 1.0;
    }
    
    
    public OmniPattern(double value) {
        this.value = value;
    }
    
    
    @Override
    public double pattern(SphericalAngles angles) {
        return value;
    }


    @Override
    protected double doPowerIntegral() {
        // The squared value is integrated over the full 4π steradians. With value 1 this gives 4π
        // ≈ 12.57, and with value 0.5 it gives π.
        return 4.0 * Math.PI * value * value;
    }


    @Override
    public AngularPattern sweep(SphericalAngles min, SphericalAngles max, double rot, Progress prog) {
        // A constant pattern is unchanged by any angular sweep or rotation, so only the value is
        // carried into the copy.
        return new OmniPattern(value);
    }
    

    @Override
    public void loadSweepProgress(SphericalAngles min, SphericalAngles max, double rot, Progress prog) {        
    }

    @Override
    public SphericalAngles sampleInterval() {
        // Both angles get a fixed step of π/4 whatever the value is, since the pattern never
        // varies.
        SphericalAngles angles = new SphericalAngles();
        angles.theta = 0.25 * Math.PI;
        angles.psi = 0.25 * Math.PI;
        return angles;
    }

}
