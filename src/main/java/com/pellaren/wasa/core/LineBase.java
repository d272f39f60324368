package com.pellaren.wasa.core;

/**
 * Base class for lines in 3D space, given by a base point and a direction.
 * The direction is stored as a unit vector, so distances along the line are in metres.
 */
public class LineBase {

    private final Vector3D basePoint;
    private final Vector3D direction;

    /**
     * The base point is kept as passed. The direction is copied and normalized, so it must not be
     * the zero vector.
     */
    public LineBase(Vector3D base, Vector3D direction) {
        this.basePoint = base;
        this.direction = new Vector3D(direction).normalize();
    }

    public final Vector3D getBasePoint() {
        return basePoint;
    }

    public final Vector3D getDirection() {
        return direction;
    }
}
