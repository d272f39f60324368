package com.pellaren.wasa.gui;

import java.io.Serializable;

/**
 * Holds near field data together with the bounds of its volume.
 */
public class NECNearField extends NECField implements Serializable {

    /**
     * Keep this value fixed so that previously serialized instances can still be read.
     */
    private static final long serialVersionUID = 4593950699008747115L;

    private float[][][] nearField;

    private float xmin;
    private float xmax;
    private float ymin;
    private float ymax;
    private float zmin;
    private float zmax;

    public NECNearField(String id, float[][][] nearField, float xmin, float xmax, float ymin, float ymax, float zmin, float zmax) {
        super(id);
        this.nearField = nearField;
        this.xmin = xmin;
        this.xmax = xmax;
        this.ymin = ymin;
        this.ymax = ymax;
        this.zmin = zmin;
        this.zmax = zmax;
    }

    public float[][][] getNearField() {
        return nearField;
    }

    public float getXmin() {
        return xmin;
    }

    public float getXmax() {
        return xmax;
    }

    public float getYmin() {
        return ymin;
    }

    public float getYmax() {
        return ymax;
    }

    public float getZmin() {
        return zmin;
    }

    public float getZmax() {
        return zmax;
    }

    /**
     * Returns the smallest absolute bound of the volume, i.e. the radius of the
     * largest sphere around the origin that fits inside the volume.
     */
    public float radiusMax() {
        // zero must be a possible coordinate in the minimum volume
        assert (xmin < 0 && xmax > 0 && ymin < 0 && ymax > 0 && zmin < 0 && zmax > 0);
        // Example: bounds x -3..5, y -2..4, z -6..1 give 1.0. The assert is only checked when
        // assertions are enabled, and with a bound outside the stated signs the result is still
        // the smallest absolute bound.
        float rmax = Math.abs(xmin);
        if (Math.abs(xmax) < rmax) {
            rmax = Math.abs(xmax);
        }
        if (Math.abs(ymin) < rmax) {
            rmax = Math.abs(ymin);
        }
        if (Math.abs(ymax) < rmax) {
            rmax = Math.abs(ymax);
        }
        if (Math.abs(zmin) < rmax) {
            rmax = Math.abs(zmin);
        }
        if (Math.abs(zmax) < rmax) {
            rmax = Math.abs(zmax);
        }
        return rmax;
    }

}
