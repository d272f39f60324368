package com.pellaren.wasa.core;

/**
 * The class describes the near field by angular patterns given at a set of normalized radii around the source.
 * Between the radii the values are interpolated linearly; beyond the last radius the field decreases as 1/r
 * and below the first radius it grows as 1/r^3.
 */
public class NearFieldAngularPattern extends NearField {
	
	private final AngularPattern[] pattern;
	/**
	 * Radii must be ascending, normalized to maxDistance, and match the patterns one to one.
	 */
	private final double radius[];
	private final double value[];
	
	/**
	 * Creates the near-field pattern
	 * @param maxDistance the maximum distance where the field is defined
	 * @param radius the radii normalized to the maximum distance for which the pattern is defined, starting from the closest point
	 * @param pat the set of angular patterns corresponding to the radii
	 */
	public NearFieldAngularPattern(double maxDistance, double[] radius, AngularPattern[] pat) {
		super(maxDistance);
		assert radius.length == pat.length;
		value = new double[radius.length];
		// Copies the arrays so later changes by the caller do not affect them; the pattern objects
		// themselves are shared.
		this.radius = radius.clone();
		this.pattern = pat.clone();
	}

	/* (non-Javadoc)
	 * @see com.pellaren.wasa.core.NearField#field(com.pellaren.wasa.core.Vector3D)
	 */
	@Override
	public double field(Vector3D p) throws ErrorCalculation {
		// Normalized distance; every angular pattern is then evaluated for this direction.
		double r = p.norm()/getMaxDistance();
		int i = 0;
		for (AngularPattern pat: pattern) {
			value[i++] = pat.pattern(p);
		}
		double f = linearFitting(r);
		if (r < 0.0)
			throw new ErrorCalculation("insufficient spline interpolation");
		return f;
	}

	private double linearFitting(double x) {
		int m = radius.length - 1;
		double yn = value[m];
		double xn = radius[m];
        // Beyond the last radius the value falls as 1/r; e.g. radius 1 with value 0.4 gives 0.2 at
        // x = 2.
        if (x >= xn) {
        	return xn*yn/x;
        }
        // Scans downward for the first radius not above x and interpolates on that interval; e.g.
        // radii 0.5 and 1 with values 2 and 1 give 1.5 at 0.75.
        for (int i=m; i>0; i--) {
        	double xn1 = radius[i-1];
        	double yn1 = value[i-1];
        	if (xn1 <= x) {
        		double l = 1.0/(xn - xn1);
        		double xd = x - xn1; 
        		return yn1 + l*xd*(yn - yn1); 
        	}
        	xn = xn1;
        	yn = yn1;
        }
        // Below the first radius the value grows as 1/r^3, matching the first point; e.g. radius
        // 0.1 with value 1 gives 8 at x = 0.05.
        double c = yn*xn*xn*xn;
    	x = 1.0/x;
        return c*x*x*x;
	}
	
	@SuppressWarnings("unused")
	private double splineFitting(double x) {
		int m = radius.length - 1;
		double yn = value[m];
		double xn = radius[m];
        if (x >= xn) {
        	return xn*yn/x;
        }
        double ynp = -yn/xn;
        double ynpp = 2*yn/(xn*xn);
        for (int i=m; i>0; i--) {
        	double xn1 = radius[i-1];
        	double yn1 = value[i-1];
        	double l = 1.0/(xn - xn1);
        	double d = l*(0.5*ynpp - l*(ynp - l*(yn - yn1)));
        	if (xn1 <= x) {
        		double xd = x - xn; 
        		return yn + xd*(ynp + xd*(0.5*ynpp + d*xd)); 
        	}
        	l = xn - xn1;
        	xn = xn1;
        	yn = yn1;
        	ynp -= l*(ynpp - 3*d*l);
        	ynpp -= 6*d*l;
        }
        double c = yn*xn*xn*xn;
    	x = 1.0/x;
        return c*x*x*x;
	}

	/* (non-Javadoc)
	 * @see com.pellaren.wasa.core.NearField#sweep(com.pellaren.wasa.core.SphericalAngles, com.pellaren.wasa.core.SphericalAngles, double, com.pellaren.wasa.core.Progress)
	 */
	@Override
	public NearField sweep(SphericalAngles min, SphericalAngles max, double rot, Progress prog) throws ErrorCalculation, InterruptedException {
		final int n = radius.length;
		final AngularPattern[] pat = new AngularPattern[n];
		for (int i=0; i<n; i++) {
			pat[i] = pattern[i].sweep(min, max, rot, prog);
		}
		// The radii are already normalized, so they are reused with the same maximum distance.
		return new NearFieldAngularPattern(getMaxDistance(), radius, pat);
	}

	@Override
	public void loadSweepProgress(SphericalAngles min, SphericalAngles max, double rot, Progress prog) {
		final int n = radius.length;
		for (int i=0; i<n; i++) {
			pattern[i].loadSweepProgress(min, max, rot, prog);
		}
	}

}
