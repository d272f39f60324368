package com.jhlabs.map.proj;

import java.awt.geom.Point2D;

/**
 * The Aitoff projection.
 * 
 */
public class AitoffProjection extends PseudoCylindricalProjection {
    /**
     * Adds no setup of its own; only the implicit PseudoCylindricalProjection constructor runs.
     */
    public AitoffProjection() {
    }

    @Override
    public String toString() {
        return null;
    }

    public Point2D.Double project(double lplam, double lpphi, Point2D.Double out) {
        return null;
    }

}
