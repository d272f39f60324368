package com.pellaren.wasa.core;

/**
 * Realization of the far field radiation of an antenna.
 *
 * The far field of an antenna is the field at some radial distance r very much
 * larger than the size of the antenna. For calculating the electrical field
 * strength at distance r from the antenna, one can apply the fields for the far
 * field.
 */
public class FarFieldPattern extends AntennaPattern {
	public FarFieldPattern(AngularPattern pattern) {
		super(pattern);
	}

	/**
	 * Example: a dipole with power integral 8*pi/3 gives 4*pi/(8*pi/3) = 1.5.
	 */
	public double directivity() {
		return 4 * Math.PI / pattern.powerIntegral();
	}

	/**
	 * Returns a new FarFieldPattern wrapping the swept angular pattern.
	 */
	public FarFieldPattern sweep(SphericalAngles min, SphericalAngles max
			, double rot, Progress prog) throws ErrorCalculation
			, InterruptedException {
		AngularPattern pat = pattern.sweep(min, max, rot, prog);
		return new FarFieldPattern(pat);
	}
}
