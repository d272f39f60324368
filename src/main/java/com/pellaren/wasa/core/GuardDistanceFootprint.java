package com.pellaren.wasa.core;

/**
 * Outline of the guard distance around a center in the horizontal plane. Entry i of the radii is
 * the horizontal guard distance in the direction 2*pi*i/n, measured from +x towards +y.
 */
public class GuardDistanceFootprint {

    private final Vector3D center;
    /**
     * The radii are kept, not copied.
     */
    private final double[] r;

    public GuardDistanceFootprint(Vector3D center, double[] r) {
        this.center = new Vector3D(center);
        this.r = r;
    }

    /**
     * Number of outline points.
     */
    public int length() {
        return r.length;
    }

    /**
     * Writes outline point i in world metres (x, y) into out. Example: center (16, 35) and
     * r[0] = 10 give (26, 35).
     */
    public void gdPoint(int i, Vector2D out) {
        double psi = 2.0 * Math.PI * i / r.length;
        out.x = center.x + r[i] * Math.cos(psi);
        out.y = center.y + r[i] * Math.sin(psi);
    }
}
