package com.jhlabs.map.proj;

import java.awt.geom.Point2D;

/**
 * The Wagner VII projection.
 * 
 * 
 */
public class Wagner7Projection extends Projection {
    /**
     * Adds no setup of its own; construction runs only the implicit Projection
     * constructor.
     */
    public Wagner7Projection() {
    }

    public Point2D.Double project(double lplam, double lpphi, Point2D.Double xy) {
        return null;
    }

    public boolean isEqualArea() {
        return false;
    }

    @Override
    public String toString() {
        return null;
    }

}
