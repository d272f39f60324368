package com.pellaren.wasa.gui;

/**
 * A point in space, used as a map key while reading near-field data. Points are ordered by x,
 * then y, then z.
 */
public class SpaceCoordinate implements Comparable<SpaceCoordinate> {

    private float x;
    private float y;
    private float z;

    public SpaceCoordinate(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    @Override
    public int compareTo(SpaceCoordinate c) {
        if (x != c.x) {
            return Float.compare(x, c.x);
        }
        else if (y != c.y) {
            return Float.compare(y, c.y);
        }
        else {
            return Float.compare(z, c.z);
        }
    }
}
