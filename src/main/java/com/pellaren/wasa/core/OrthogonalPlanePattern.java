/*
 * Models a separable angular pattern as the product of a cubic spline in theta and one in psi,
 * each fitted to its own support points. The pattern is zero outside the support ranges and
 * clamped to [0, 1]. doPowerIntegral integrates the squared splines analytically segment by
 * segment and multiplies the two results. sampleInterval reports the smallest support spacing per
 * angle.
 */
package com.pellaren.wasa.core;

public class OrthogonalPlanePattern extends AngularPattern {
    
    private final double [] supTheta;
    private final double [] supPsi;
    private CubicSpline cTheta;
    private CubicSpline cPsi;
    
    private double minTheta;
    private double maxTheta;
    private double minPsi;
    private double maxPsi;
    
    
    public OrthogonalPlanePattern(double [] supTheta, double [] supPsi, double [] valTheta, double [] valPsi, boolean sidelobe) {
        // The supports are kept by reference, and doPowerIntegral and sampleInterval read them
        // later.
        this.supTheta = supTheta;
        this.supPsi = supPsi;
        // The range is taken from the first and last entries, which assumes ascending, non-empty
        // supports.
        minTheta = supTheta[0];
        maxTheta = supTheta[supTheta.length - 1];
        minPsi = supPsi[0];
        maxPsi = supPsi[supPsi.length - 1];
        // The third spline argument is 2 for both axes when sidelobe is set. Otherwise it is 0 for
        // theta and 1 for psi.
        cTheta = new CubicSpline(supTheta, valTheta, sidelobe ? 2 : 0);
        cPsi = new CubicSpline(supPsi, valPsi, sidelobe ? 2 : 1);
    }
    

    @Override
    public double pattern(SphericalAngles angles) throws ErrorCalculation {
        // Angles are normalised before the range test so they compare against supports stored as
        // positive values.
        double theta = Angle.normalizePositive(angles.theta);
        double psi = Angle.normalizePositive(angles.psi);
        if ((theta < minTheta) || (theta > maxTheta) || (psi < minPsi) || (psi > maxPsi)) return 0.0;
        double v = cTheta.y(theta) * cPsi.y(psi);
        // A cubic spline can overshoot between supports, so the product is clamped to [0, 1].
        if (v > 1.0) v = 1.0;
        if (v < 0.0) v = 0.0;
        return v;
    }
    
    
    @Override
    protected double doPowerIntegral() {
        double intPsi = 0.0;
        double psi0;
        double dpsi;
        // Each segment polynomial is a + b·t + c·t² + d·t³ with t measured from the segment start.
        for (int p = 0; p < supPsi.length - 1; p++) {
            psi0 = supPsi[p];
            dpsi = supPsi[p + 1] - psi0;
            double a = cPsi.getA()[p];
            double b = cPsi.getB()[p];
            double c = cPsi.getC()[p];
            double d = cPsi.getD()[p];
            // This is the closed form of ∫₀^dpsi (a + bt + ct² + dt³)² dt in Horner form. For
            // example, a = 1 and b = c = d = 0 give just dpsi.
            intPsi += dpsi*(a*a + dpsi*(a*b + dpsi*((2.0*a*c + b*b)/3.0 + dpsi*(0.5*(a*d + b*c) + dpsi*(0.2*(2.0*b*d + c*c) + dpsi*(c*d/3.0 + d*d/7.0*dpsi))))));
        }
        double intTheta = 0.0;
        double theta0;
        double dtheta;
        for (int t = 0; t < supTheta.length - 1; t++) {
            theta0 = supTheta[t];
            dtheta = supTheta[t + 1] - theta0;
            double a = cTheta.getA()[t];
            double b = cTheta.getB()[t];
            double c = cTheta.getC()[t];
            double d = cTheta.getD()[t];
            // Theta needs the sin θ area weight. int0 to int6 hold ∫₀^dtheta tⁿ·sin(theta0 + t)
            // dt.
            double cos = Math.cos(theta0 + dtheta);
            double sin = Math.sin(theta0 + dtheta);
            double int0 = Math.cos(theta0) - cos;
            double int1 = sin - Math.sin(theta0) - dtheta*cos;
            double tpow = dtheta;
            // Integration by parts gives intₙ = dthetaⁿ⁻¹·(n·sin − dtheta·cos) − n(n−1)·intₙ₋₂,
            // where sin and cos are taken at the segment end.
            double int2 = tpow*(2.0*sin - dtheta*cos) - 2.0*int0;
            tpow *= dtheta;
            double int3 = tpow*(3.0*sin - dtheta*cos) - 6.0*int1;
            tpow *= dtheta;
            double int4 = tpow*(4.0*sin - dtheta*cos) - 12.0*int2;
            tpow *= dtheta;
            double int5 = tpow*(5.0*sin - dtheta*cos) - 20.0*int3;
            tpow *= dtheta;
            double int6 = tpow*(6.0*sin - dtheta*cos) - 30.0*int4;
            // The coefficients come from expanding the squared cubic: t^k pairs with the sum of
            // products of coefficients whose powers add to k.
            intTheta += a*a*int0 + 2.0*a*b*int1 + (2.0*a*c + b*b)*int2 + 2.0*(a*d + b*c)*int3 + (2.0*b*d + c*c)*int4 + 2.0*c*d*int5 + d*d*int6;
        }
        // Because the pattern is a product, its squared integral over the sphere splits into the
        // psi integral times the weighted theta integral. Both cover only the support ranges,
        // where the pattern is nonzero.
        return intPsi * intTheta;
    }


    @Override
    public SphericalAngles sampleInterval() {
        // The search starts from the full angle ranges, so a single-segment support returns its
        // own width or less. For example, theta supports 0, 0.1, 0.5 give 0.1.
        double dpsi = 2.0 * Math.PI;
        double dtheta = Math.PI;
        for (int t = 0; t < supTheta.length - 1; t++) {
            double d = supTheta[t + 1] - supTheta[t];
            if (d < dtheta) dtheta = d;
        }
        for (int p = 0; p < supPsi.length - 1; p++) {
            double d = supPsi[p + 1] - supPsi[p];
            if (d < dpsi) dpsi = d;
        }
        SphericalAngles angles = new SphericalAngles();
        angles.theta = dtheta;
        angles.psi = dpsi;
        return angles;
    }



}
