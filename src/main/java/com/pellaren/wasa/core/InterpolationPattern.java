package com.pellaren.wasa.core;

/**
 * Tabulated pattern on a regular theta/psi grid, interpolated bilinearly between the samples.
 * v[itheta][ipsi] holds theta from 0 to pi with both poles and psi from 0 to 2*pi without 2*pi,
 * where the psi axis wraps around. A half pattern covers theta from 0 to pi/2 only and is 0
 * below the horizon.
 */
public class InterpolationPattern extends AngularPattern {

    /**
     * The samples are kept, not copied.
     */
    private final double[][] v;
    private final boolean half;
    private final int ntheta;
    private final int npsi;
    private final double dtheta;
    private final double dpsi;

    public InterpolationPattern(double[][] v) {
        this(v, false);
    }

    /**
     * All rows must have the length of the first one, and there must be at least two rows.
     */
    public InterpolationPattern(double[][] v, boolean half) {
        this.v = v;
        this.half = half;
        ntheta = v.length;
        npsi = v[0].length;
        // Example: 181 rows give 1 degree for the full sphere and 0.5 degree for the half.
        dtheta = (half ? 0.5 * Math.PI : Math.PI) / (ntheta - 1);
        dpsi = 2.0 * Math.PI / npsi;
    }

    @Override
    public double pattern(SphericalAngles angles) {
        double theta = angles.theta;
        if (half && theta > 0.5 * Math.PI)
            return 0.0;
        double psi = Angle.normalizePositive(angles.psi);

        // Theta beyond the grid takes the value of the nearest row.
        double t = theta / dtheta;
        int it = Grid3DEvaluator.cell(t, ntheta);
        double ft = Grid3DEvaluator.clamp01(t - it);

        // The last psi column is followed by the first one. normalizePositive can round up to
        // exactly 2*pi, which the modulo maps back to column 0.
        double p = psi / dpsi;
        int ip = (int) Math.floor(p);
        double fp = Grid3DEvaluator.clamp01(p - ip);
        ip %= npsi;
        int ip1 = (ip + 1) % npsi;

        double v0 = Grid3DEvaluator.lerp(v[it][ip], v[it][ip1], fp);
        double v1 = Grid3DEvaluator.lerp(v[it + 1][ip], v[it + 1][ip1], fp);
        return Grid3DEvaluator.lerp(v0, v1, ft);
    }

    /**
     * Integral of the squared pattern over the sphere. Each grid cell contributes the mean of its
     * squared corner values times its solid angle, so a constant 1 gives exactly 4*pi (2*pi for a
     * half pattern).
     */
    @Override
    protected double doPowerIntegral() {
        double sum = 0.0;
        for (int it = 0; it < ntheta - 1; it++) {
            double solidAngle = (Math.cos(it * dtheta) - Math.cos((it + 1) * dtheta)) * dpsi;
            double s = 0.0;
            for (int ip = 0; ip < npsi; ip++) {
                int ip1 = (ip + 1) % npsi;
                double a = v[it][ip];
                double b = v[it][ip1];
                double c = v[it + 1][ip];
                double d = v[it + 1][ip1];
                s += 0.25 * (a * a + b * b + c * c + d * d);
            }
            sum += s * solidAngle;
        }
        return sum;
    }

    @Override
    public SphericalAngles sampleInterval() {
        return new SphericalAngles(dtheta, dpsi);
    }
}
