package com.jhlabs.map.proj;

import java.awt.geom.Point2D;

/**
 * The Winkel Tripel projection.
 * 
 */
public class WinkelTripelProjection extends AitoffProjection {
    /**
     * Adds no setup of its own; only the implicit AitoffProjection constructor runs.
     */
    public WinkelTripelProjection() {
    }

    @Override
    public String toString() {
        return null;
    }

    public Point2D.Double project(double lplam, double lpphi, Point2D.Double out) {
        return null;
    }
}
