/*
 * Models an angular pattern that is 1 inside a rectangular theta/psi sector and 0 outside. The
 * sector bounds are normalized once, at construction.
 */
package com.pellaren.wasa.core;

/**
 * Define a class for an angular pattern in spherical coordinates.
 * The pattern is defined by a rectangular sector on the sphere's surface.
 */
@Deprecated
public class SectorPattern extends AngularPattern{

    private final double theta1, theta2, psi1, psi2;

    public SectorPattern(double theta1, double theta2, double psi1, double psi2) {
        // Normalize the angle ranges.
        final double[] thetaRange, psiRange;
        thetaRange = Angle.normalizeRange(theta1, theta2);
        psiRange = Angle.normalizeRange(psi1, psi2);
        this.theta1 = thetaRange[0];
        this.theta2 = thetaRange[1];
        this.psi1 = psiRange[0];
        this.psi2 = psiRange[1];
    }

    public double getTheta1() {
        return theta1;
    }

    public double getTheta2() {
        return theta2;
    }

    public double getPsi1() {
        return psi1;
    }

    public double getPsi2() {
        return psi2;
    }

    /**
     * The bounds are inclusive, so directions on the sector edge count as inside.
     */
    public double pattern(SphericalAngles a) {
        return (theta1 <= a.theta && a.theta <= theta2 && psi1 <= a.psi && a.psi <= psi2) ?
                1.0 : 0.0;
    }

    /**
     * Integrates sin(theta) over the sector, which gives its solid angle. Fields theta 0 to pi and
     * psi 0 to 2 pi give 2 * 2 pi = 4 pi.
     */
    protected double doPowerIntegral() {
        final double dtheta = Math.cos(theta1) - Math.cos(theta2);
        final double dpsi = (psi2 - psi1);
        return dpsi * dtheta;
    }

    /**
     * Each step is a tenth of the sector's span in that angle.
     */
    public SphericalAngles sampleInterval() {
        SphericalAngles a = new SphericalAngles();
        a.theta = Math.abs(theta2 - theta1) / 10;
        a.psi = Math.abs(psi2 - psi1) / 10;
        return a;
    }
}
