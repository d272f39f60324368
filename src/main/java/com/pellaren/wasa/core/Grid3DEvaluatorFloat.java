package com.pellaren.wasa.core;

/**
 * Trilinear interpolation of float values on a regular box grid, as Grid3DEvaluator does for
 * doubles. f[ix][iy][iz] is the value at (xmin + ix*dx, ymin + iy*dy, zmin + iz*dz), and xmax,
 * ymax, zmax are the last nodes.
 */
public class Grid3DEvaluatorFloat extends Grid3DEvaluator {

    /**
     * The values are kept, not copied. Each axis needs at least two nodes.
     */
    private final float[][][] f;

    public Grid3DEvaluatorFloat(float[][][] f, double xmin, double xmax, double ymin, double ymax,
            double zmin, double zmax) {
        super(null, f.length, f[0].length, f[0][0].length, xmin, xmax, ymin, ymax, zmin, zmax);
        this.f = f;
    }

    @Override
    double node(int i, int j, int k) {
        return f[i][j][k];
    }

    /** Node spacing in x. */
    public double getDx() {
        return dx;
    }

    /** Node spacing in y. */
    public double getDy() {
        return dy;
    }

    /** Node spacing in z. */
    public double getDz() {
        return dz;
    }
}
