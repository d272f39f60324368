/*
 * Field strength |sin θ| with no psi dependence, so the power integral is closed-form and the
 * sampling steps are fixed.
 */
package com.pellaren.wasa.core;

public class DipolePattern extends AngularPattern {
	public double pattern(SphericalAngles a) {
		return Math.abs(Math.sin(a.theta));
	}

	protected double doPowerIntegral() {
		return Math.PI*8/3; // integral of sin^2(theta) over the sphere
	}
	
	@Override
	public SphericalAngles sampleInterval() {
		SphericalAngles a=new SphericalAngles();
		a.theta=.05*Math.PI;
		a.psi=.25*Math.PI;
		return a;
	}
}
