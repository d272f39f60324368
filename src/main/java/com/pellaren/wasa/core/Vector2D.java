package com.pellaren.wasa.core;

/**
 * Mutable vector in a plane, e.g. a point in plane coordinates or in pixels.
 */
public class Vector2D {

    public double x, y;

    public Vector2D() {
    }

    public Vector2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void set(Vector2D v) {
        x = v.x;
        y = v.y;
    }
}
