/*
 * Models a directional beam with field sin^m(theta)·cos^n(psi), where the constructor derives the
 * exponents from half-power widths; the power integral is computed numerically.
 */
package com.pellaren.wasa.core;

public class CosinePattern extends AngularPattern {
	private double m, n;
	private double hwTheta, hwPsi;
	
	/**
	 * Create a pattern sin^m(theta)*cos^n(psi) with the given half widths.
	 * 
	 * @param hwTheta
	 *            Half width in theta.
	 * @param hwPsi
	 *            Half width in psi.
	 */	
	public CosinePattern(double hwTheta, double hwPsi) {
		this.hwTheta = hwTheta;
		this.hwPsi = hwPsi;
	    // Makes the squared pattern 0.5 at hw/2 off the peak; hwTheta = π/3 gives cos(π/6) ≈ 0.866
	    // and m ≈ 2.41.
	    m = 0.5*Math.log(0.5)/Math.log(Math.cos(0.5*hwTheta));
	    n = 0.5*Math.log(0.5)/Math.log(Math.cos(0.5*hwPsi));
	}

	public double pattern(SphericalAngles a) {
		double s = Math.sin(a.theta);
		double c = Math.cos(a.psi);
		// Keeps only the forward half, which also avoids NaN from pow with a negative base and a
		// non-integer exponent.
		if(s<0 || c<0)
			return 0.0;
		else 
			return Math.pow(s, m)*Math.pow(c, n);
	}
	
	protected double doPowerIntegral() {
	    // The +1 adds the sin(theta) area element; the loops apply ∫sin^k = (k-1)/k·∫sin^(k-2),
	    // leaving exponents below 2.
	    double m = 2*this.m+1;
	    double n = 2*this.n;
	    // reduce the exponents by 2 while collecting the factors
	    double ft = 1.0, fp = 1.0;
	    while(m>=2) {
	    	ft *= (m-1)/m;
	    	m -= 2;
	    }
	    while(n>=2) {
	    	fp *= (n-1)/n;
	    	n -= 2;
	    }
	    final int nsub = 1024;
	    final double d = Math.PI/(2*nsub);
	    double st = 0.0, sp = 0.0;
	    int i = 2;
	    while(i<nsub) {
	        double sin = Math.sin(i*d);
	        st += Math.pow(sin, m);
	        sp += Math.pow(sin, n);
	        i += 2;
	    }
	    double it = st;
	    double ip = sp;
	    sp = st = 0.0;
	    i = 1;
	    while(i<nsub) {
	        double sin = Math.sin(i*d);
	        st += Math.pow(sin, m);
	        sp += Math.pow(sin, n);
	        i += 2;
	    }
	    // Simpson's rule over [0, π/2] with 1024 intervals gives (2d/3)·it per integral; squaring
	    // 2/3 and doubling each half range gives 16/9.
	    it += 2*st+0.5*Math.pow(1.533980787885641e-11, m)+0.5;
	    ip += 2*sp+0.5*Math.pow(1.533980787885641e-11, n)+0.5;
	    return (16.0/9.0)*ft*it*fp*ip*d*d;
	}
	
	@Override
	public SphericalAngles sampleInterval() {
		SphericalAngles a=new SphericalAngles();
		a.theta = hwTheta/10;
		a.psi = hwPsi/10;
		return a;
	}
}
