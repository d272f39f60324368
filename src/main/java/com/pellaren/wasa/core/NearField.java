package com.pellaren.wasa.core;

/**
 * Field strength of an antenna near its source, up to a maximum distance beyond which the far
 * field applies. The values are relative; Antenna scales them with its near field prefixes.
 */
public abstract class NearField {

    /**
     * Distance in m up to which the near field is used. It stays 0 until set, either by the
     * constructor or by init.
     */
    private double maxDistance;

    public NearField() {
    }

    public NearField(double maxDistance) {
        this.maxDistance = maxDistance;
    }

    public double getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(double maxDistance) {
        this.maxDistance = maxDistance;
    }

    /**
     * Lets the near field take its parameters from the antenna. This default does nothing.
     */
    public void init(Antenna antenna) {
    }

    /**
     * Field value at the point p, given relative to the antenna.
     */
    public abstract double field(Vector3D p) throws ErrorCalculation;

    /**
     * Returns the near field that keeps, in each direction, the largest value over all
     * orientations between min and max.
     */
    public abstract NearField sweep(SphericalAngles min, SphericalAngles max, double rot, Progress prog)
            throws ErrorCalculation, InterruptedException;

    /**
     * Registers the load of sweep in prog; it must be called before sweep.
     */
    public abstract void loadSweepProgress(SphericalAngles min, SphericalAngles max, double rot, Progress prog);
}
