package com.pellaren.wasa.core;

/**
 * This class provides methods to deal with angles in radians.
 */
public class Angle
{
    /**
     * Maps any angle to (-pi, pi]; for example, 3*pi/2 becomes -pi/2.
     */
    public final static double normalize (double angle)
    {
	// put it in 0 to 360 degrees
	double angle2 = angle % (2*Math.PI);
	// Java's % keeps the sign of the dividend, so a negative angle leaves a negative remainder,
	// and adding 2*pi brings it into [0, 2*pi).
	if (angle2 < 0)
	    angle2 += 2*Math.PI;
	// now put it in -180 to 180 degrees
	if (angle2 > Math.PI)
	    angle2 -= 2*Math.PI;
	return angle2;
    }

    public final static double normalizePositive (double angle)
    {
	double angle2 = angle % (2*Math.PI);
	if (angle2 < 0)
	    angle2 += 2*Math.PI;
	return angle2;
    }

    /**
     * Given an Interval (startAngle, endAngle) we return a new Interval
     * (newStart, newEnd) such that newStart is equivalent to startAngle
     * but is in the range (-pi, pi) and newEnd is equivalent to endAngle,
     * but newEnd > newStart and has a difference of at most 2*pi to
     * newStart
     */
    public final static double[] normalizeRange (double startAngle, double endAngle)
    {
	if (endAngle < startAngle) {
	    double tmp = endAngle;
	    endAngle = startAngle;
	    startAngle = tmp;
	}
	double newStart = Angle.normalize (startAngle);
	// The span comes from the unnormalized inputs, so shifting the start keeps the width; anything
	// over one full turn is capped at 2*pi.
	double diff = endAngle - startAngle;
	if (diff > 2*Math.PI)
	    diff = 2*Math.PI;
	double newEnd = newStart + diff;
	return new double[] { newStart, newEnd };
    }
}
