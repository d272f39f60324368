/*
 * Builds a scale-free directional pattern whose magnitude subclasses supply per spherical angle,
 * with a vector overload, a cached power integral and a sweep that turns the pattern into a
 * maximum envelope. sweep picks theta/psi grid steps from sampleInterval, clamps them to 1–10
 * degrees and coarsens them when the estimated work exceeds a time budget. For each sweep
 * direction it rotates every grid vector back into the pattern's frame and keeps the largest
 * value, then wraps the grid in an InterpolationPattern. loadSweepProgress repeats the same grid
 * arithmetic to size the Progress before sweep runs, so the two methods must stay in step.
 */
package com.pellaren.wasa.core;

/**
 * This class represents the pattern 'M' as a function of the normalized
 * direction vector 'u'. The pattern itself does not have a scale.
 */
public abstract class AngularPattern
{
    /**
     * This method must return the magnitude of M(u), or whatever norm is
     * used to plot the pattern.
     */
    public abstract double pattern (SphericalAngles angles) throws ErrorCalculation;

    /**
     * Scratch angles reused by pattern(Vector3D) instead of allocating per call; each call
     * overwrites it.
     */
    private final SphericalAngles angles = new SphericalAngles();

    public double pattern (Vector3D v) throws ErrorCalculation
    {
	// If setFromVector throws ArithmeticException, the result is NaN instead of an exception.
	try {
	    angles.setFromVector (v);
	}
	catch (ArithmeticException axc) {
	    return Double.NaN;
	}
	return pattern (angles);
    }

    /**
     * This method returns a measure of the total signal power that the
     * pattern can generate, by its construction (e.g. the total power emitted
     * by an antenna). It is used to estimate the total energy received from
     * the emission patterns of two systems in interaction.
     */
    public double powerIntegral ()
    {
	// doPowerIntegral runs only on the first successful call; later calls return the stored value.
	if (cachedPowerIntegral)
	    return valuePowerIntegral;
	valuePowerIntegral = doPowerIntegral ();
	cachedPowerIntegral = true;
	return valuePowerIntegral;
    }

    protected abstract double doPowerIntegral ();

    private boolean cachedPowerIntegral = false;
    private double valuePowerIntegral;

    /**
     * Return the sample interval that is best suited to calculate the 
     * supporting function of the pattern.
     */
    public abstract SphericalAngles sampleInterval ();

    public AngularPattern sweep (SphericalAngles mins, SphericalAngles maxs, double pol,
	Progress prog)
	throws ErrorCalculation, InterruptedException
    {
	SphericalAngles interval = sampleInterval ();
	double deltatheta, deltapsi;
	// A fixed elevation without polarization rotation keeps separate steps; otherwise both axes
	// use the finer of the two.
	if (maxs.theta == mins.theta && pol == 0) {
	    deltatheta = interval.theta;
	    deltapsi = interval.psi;
	}
	else
	    deltatheta = deltapsi = Math.min (interval.theta, interval.psi);
	// A floor of 1 degree bounds the grid at 181 theta rows by 360 psi columns.
	final double MINDELTA = 1.0 * Math.PI / 180;
	if (deltatheta < MINDELTA)
	    deltatheta = MINDELTA;
	if (deltapsi < MINDELTA)
	    deltapsi = MINDELTA;

	// Theta includes both poles, hence the +1; psi wraps, so 2*pi is not sampled twice. A 2 degree
	// step gives ntheta = 91 and npsi = 180, and the steps are then recomputed so the grid spans
	// pi and 2*pi exactly.
	int ntheta = (int) Math.rint (Math.PI / deltatheta) + 1;
	int npsi = (int) Math.rint (2 * Math.PI / deltapsi);

	deltatheta = Math.PI / (ntheta - 1);
	deltapsi = 2 * Math.PI / npsi;

	final double MAXSECONDS = 16.0;

	System.out.println ("ntheta = " + ntheta + "  npsi = " + npsi);

	// The +1.5 counts both endpoints and rounds to nearest: sweeping psi over 0..2*pi at 2 degrees
	// gives 181 positions.
	int nswtheta = (int) ((maxs.theta - mins.theta)/deltatheta + 1.5);
	int nswpsi = (int) ((maxs.psi - mins.psi)/deltapsi + 1.5);
	System.out.println ("nswtheta = " + nswtheta + "  nswpsi = " + nswpsi);

	// Total pattern evaluations, converted to seconds at an assumed 400000 evaluations per second.
	double nges = (double) nswtheta * nswpsi * ntheta * npsi;
	double seconds = nges / 400000;
	System.out.println (
	    "nges = " + nges);
	System.out.println 
	    ("seconds = " + seconds
		);
	System.out.println 
	    ("dtheta = " + deltatheta / Math.PI * 180
	     + "  dpsi = " + deltapsi / Math.PI * 180
		);

	long start = System.nanoTime ();
	if (seconds > MAXSECONDS) {
	    // Work scales with four counts that all grow as the step shrinks, hence the fourth root:
	    // an estimate of 256 s gives f = (16/256)^0.25 = 0.5, roughly halving each count.
	    double f = Math.pow (MAXSECONDS / seconds, 1.0/4.0);
	    System.out.println ("reduction factor f = " + f);
	    ntheta = (int) Math.rint ((ntheta - 1) * f) + 1;
	    npsi = (int) Math.rint (npsi * f);
	    deltatheta = Math.PI / (ntheta - 1);
	    deltapsi = 2 * Math.PI / npsi;
	}

	// A ceiling of 10 degrees keeps at least 19 theta rows and 36 psi columns.
	final double MAXDELTA = 10.0 * Math.PI / 180;
	if (deltatheta > MAXDELTA) {
	    deltatheta = MAXDELTA;
	    ntheta = (int) Math.rint (Math.PI / deltatheta) + 1;
	    deltatheta = Math.PI / (ntheta - 1);
	}
	if (deltapsi > MAXDELTA) {
	    deltapsi = MAXDELTA;
	    npsi = (int) Math.rint (2 * Math.PI / deltapsi);
	    deltapsi = 2 * Math.PI / npsi;
	}

	System.out.println ("ntheta = " + ntheta + "  npsi = " + npsi);

	// These recomputed counts are only printed; the loops below step by the deltas directly.
	nswtheta = (int) ((maxs.theta - mins.theta)/deltatheta + 1.5);
	nswpsi = (int) ((maxs.psi - mins.psi)/deltapsi + 1.5);
	System.out.println ("nswtheta = " + nswtheta + "  nswpsi = " + nswpsi);

	nges = (double) nswtheta * nswpsi * ntheta * npsi;
	seconds = nges / 400000;
	System.out.println (
	    "nges = " + nges);
	System.out.println 
	    ("seconds = " + seconds
		);
	System.out.println 
	    ("dtheta = " + deltatheta / Math.PI * 180
	     + "  dpsi = " + deltapsi / Math.PI * 180
		);

	double[][] supports = new double[ntheta][npsi];

	double[][] mat = new double[3][3];
	SphericalAngles dir = new SphericalAngles ();
	Vector3D dirv = new Vector3D ();
	Vector3D v = new Vector3D ();

	// Half a step of margin lets the end angle be reached despite accumulated rounding in the loop
	// increments.
	double dmaxt = maxs.theta + 0.5 * deltatheta;
	double dmaxp = maxs.psi + 0.5 * deltapsi;
	SphericalAngles ua = new SphericalAngles ();
	SphericalAngles va = new SphericalAngles ();
	// The exact equality tests catch only a horizontal full circle without rotation, where each
	// theta row takes its maximum over psi.
	if (mins.theta == Math.PI / 2 && maxs.theta == Math.PI / 2
	    && mins.psi == 0 && maxs.psi == 2 * Math.PI && pol == 0) {
	    System.out.println ("using 0-360 sweep");
	    // we reduce the sweeping to 2D, only in theta
	    for (int i = 0; i < ntheta; i++) {
		va.theta = i * deltatheta;
		// Starting at 0 means the row maximum is never below zero.
		double m = 0;
		if (prog != null)
		    prog.testTrigger ();
		for (double ps = 0; ps < 2*Math.PI; ps += deltapsi) {
		    va.psi = ps;
		    double valn = pattern (va);
		    if (valn > m)
			m = valn;
		    if (prog != null)
			prog.advance (1.0);
		}
		// In this case the envelope does not depend on psi, so every column of the row gets the
		// same maximum.
		for (int j = 0; j < npsi; j++) {
		    supports[i][j] = m;
		    if (prog != null)
			prog.advance (1.0);
		}
	    }
	    return new InterpolationPattern (supports);
	}

	// Grid unit vectors are computed once, because every sweep direction reuses them.
	Vector3D[][] uvec = new Vector3D[ntheta][npsi];
	for (int itheta = 0; itheta < ntheta; itheta++) {
	    ua.theta = itheta * deltatheta;
	    for (int ipsi = 0; ipsi < npsi; ipsi++) {
		ua.psi = ipsi * deltapsi;
		uvec[itheta][ipsi] = new Vector3D ();
		uvec[itheta][ipsi].setFromAngles (ua);
	    }
	}

	// supports starts at zero from array initialization and keeps the maximum over all sweep
	// directions for each grid cell.
	for (dir.theta = mins.theta; dir.theta < dmaxt; dir.theta += deltatheta) {
	    for (dir.psi = mins.psi; dir.psi < dmaxp; dir.psi += deltapsi) {
		dirv.setFromAnglesInvPsi (dir);
		// Fills mat from the sweep direction and the polarization angle; reverseRotation then maps
		// each grid vector back into the pattern's own frame.
		Oriented3DEntity.rotationMatrix (dirv, pol, mat);
		if (prog != null)
		    prog.testTrigger ();
		for (int itheta = 0; itheta < ntheta; itheta++) {
		    for (int ipsi = 0; ipsi < npsi; ipsi++) {
			Oriented3DEntity.reverseRotation (mat, uvec[itheta][ipsi], v);
			va.setFromVector (v);
			double valo = supports[itheta][ipsi];
			double valn = pattern (va);
			if (valn > valo)
			    supports[itheta][ipsi] = valn;
			if (prog != null)
			    prog.advance (1.0);
		    }
		}
	    }
	}
	long elaps = System.nanoTime () - start;
	System.out.println ("time = " + elaps / 1e9 + " s");
	return new InterpolationPattern (supports);
    }

    /**
     * This call must be made before sweep, so that the size of the Progress
     * bar is defined.
     */
    public void loadSweepProgress (SphericalAngles mins, SphericalAngles maxs,
	double pol, Progress prog)
    {
	// Same step selection, time budget and clamping as sweep, without printing; unlike sweep, prog
	// must be non-null here.
	SphericalAngles interval = sampleInterval ();
	double deltatheta, deltapsi;
	if (maxs.theta == mins.theta && pol == 0) {
	    deltatheta = interval.theta;
	    deltapsi = interval.psi;
	}
	else
	    deltatheta = deltapsi = Math.min (interval.theta, interval.psi);
	final double MINDELTA = 1.0 * Math.PI / 180;
	if (deltatheta < MINDELTA)
	    deltatheta = MINDELTA;
	if (deltapsi < MINDELTA)
	    deltapsi = MINDELTA;

	int ntheta = (int) Math.rint (Math.PI / deltatheta) + 1;
	int npsi = (int) Math.rint (2 * Math.PI / deltapsi);

	deltatheta = Math.PI / (ntheta - 1);
	deltapsi = 2 * Math.PI / npsi;

	final double MAXSECONDS = 16.0;

	int nswtheta = (int) ((maxs.theta - mins.theta)/deltatheta + 1.5);
	int nswpsi = (int) ((maxs.psi - mins.psi)/deltapsi + 1.5);

	double nges = (double) nswtheta * nswpsi * ntheta * npsi;
	double seconds = nges / 400000;
	if (seconds > MAXSECONDS) {
	    double f = Math.pow (MAXSECONDS / seconds, 1.0/4.0);
	    ntheta = (int) Math.rint ((ntheta - 1) * f) + 1;
	    npsi = (int) Math.rint (npsi * f);
	    deltatheta = Math.PI / (ntheta - 1);
	    deltapsi = 2 * Math.PI / npsi;
	}

	final double MAXDELTA = 10.0 * Math.PI / 180;
	if (deltatheta > MAXDELTA) {
	    deltatheta = MAXDELTA;
	    ntheta = (int) Math.rint (Math.PI / deltatheta) + 1;
	    deltatheta = Math.PI / (ntheta - 1);
	}
	if (deltapsi > MAXDELTA) {
	    deltapsi = MAXDELTA;
	    npsi = (int) Math.rint (2 * Math.PI / deltapsi);
	    deltapsi = 2 * Math.PI / npsi;
	}

	nswtheta = (int) ((maxs.theta - mins.theta)/deltatheta + 1.5);
	nswpsi = (int) ((maxs.psi - mins.psi)/deltapsi + 1.5);
	if (mins.theta == Math.PI / 2 && maxs.theta == Math.PI / 2
	    && mins.psi == 0 && maxs.psi == 2 * Math.PI && pol == 0) {
	    // Matches the 0–360 branch of sweep, which advances once per psi sample plus once per grid
	    // column in each theta row.
	    nges = ntheta * (npsi + nswpsi);
	}
	else
	    nges = (double) nswtheta * nswpsi * ntheta * npsi;
	// Sets the total number of advance steps, each worth 1.0, that sweep will report.
	prog.load (nges, 1.0);
    }
}
