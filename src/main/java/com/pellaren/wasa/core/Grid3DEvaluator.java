package com.pellaren.wasa.core;

/**
 * Trilinear interpolation of values on a regular box grid. f[ix][iy][iz] is the value at
 * (xmin + ix*dx, ymin + iy*dy, zmin + iz*dz), and xmax, ymax, zmax are the last nodes. Points
 * outside the box take the value at the nearest point of the box.
 */
public class Grid3DEvaluator {

    /**
     * The values are kept, not copied. Each axis needs at least two nodes.
     */
    private final double[][][] f;
    private final double xmin, ymin, zmin;
    final double dx, dy, dz;
    private final int nx, ny, nz;

    public Grid3DEvaluator(double[][][] f, double xmin, double xmax, double ymin, double ymax,
            double zmin, double zmax) {
        this(f, f.length, f[0].length, f[0][0].length, xmin, xmax, ymin, ymax, zmin, zmax);
    }

    /**
     * For a subclass that holds its values itself (f null) and reads them through node.
     */
    Grid3DEvaluator(double[][][] f, int nx, int ny, int nz, double xmin, double xmax, double ymin,
            double ymax, double zmin, double zmax) {
        this.f = f;
        this.nx = nx;
        this.ny = ny;
        this.nz = nz;
        this.xmin = xmin;
        this.ymin = ymin;
        this.zmin = zmin;
        dx = (xmax - xmin) / (nx - 1);
        dy = (ymax - ymin) / (ny - 1);
        dz = (zmax - zmin) / (nz - 1);
    }

    public double getValue(double x, double y, double z) {
        double u = (x - xmin) / dx;
        int i = cell(u, nx);
        double fx = clamp01(u - i);
        double w = (y - ymin) / dy;
        int j = cell(w, ny);
        double fy = clamp01(w - j);
        double s = (z - zmin) / dz;
        int k = cell(s, nz);
        double fz = clamp01(s - k);

        double v00 = lerp(node(i, j, k), node(i, j, k + 1), fz);
        double v01 = lerp(node(i, j + 1, k), node(i, j + 1, k + 1), fz);
        double v10 = lerp(node(i + 1, j, k), node(i + 1, j, k + 1), fz);
        double v11 = lerp(node(i + 1, j + 1, k), node(i + 1, j + 1, k + 1), fz);
        return lerp(lerp(v00, v01, fy), lerp(v10, v11, fy), fx);
    }

    /** The value at node (i, j, k). */
    double node(int i, int j, int k) {
        return f[i][j][k];
    }

    /**
     * Index of the lower node of the cell that holds the grid coordinate u, from 0 to n-2.
     */
    static int cell(double u, int n) {
        int i = (int) Math.floor(u);
        if (i > n - 2)
            i = n - 2;
        if (i < 0)
            i = 0;
        return i;
    }

    static double clamp01(double f) {
        if (f < 0.0)
            return 0.0;
        if (f > 1.0)
            return 1.0;
        return f;
    }

    /**
     * At f = 0 or 1 the other value is not used, so a value taken exactly at a node is the node's
     * value even next to a NaN.
     */
    static double lerp(double a, double b, double f) {
        if (f == 0.0)
            return a;
        if (f == 1.0)
            return b;
        return (1.0 - f) * a + f * b;
    }
}
