package com.pellaren.wasa.core;

/**
 * Trilinear interpolation of float values on a regular box grid, as Grid3DEvaluator does for
 * doubles. f[ix][iy][iz] is the value at (xmin + ix*dx, ymin + iy*dy, zmin + iz*dz), and xmax,
 * ymax, zmax are the last nodes.
 */
public class Grid3DEvaluatorFloat {

    /**
     * The values are kept, not copied. Each axis needs at least two nodes.
     */
    private final float[][][] f;
    private final double xmin, ymin, zmin;
    private final double dx, dy, dz;
    private final int nx, ny, nz;

    public Grid3DEvaluatorFloat(float[][][] f, double xmin, double xmax, double ymin, double ymax,
            double zmin, double zmax) {
        this.f = f;
        nx = f.length;
        ny = f[0].length;
        nz = f[0][0].length;
        this.xmin = xmin;
        this.ymin = ymin;
        this.zmin = zmin;
        dx = (xmax - xmin) / (nx - 1);
        dy = (ymax - ymin) / (ny - 1);
        dz = (zmax - zmin) / (nz - 1);
    }

    /**
     * Points outside the box take the value at the nearest point of the box.
     */
    public double getValue(double x, double y, double z) {
        double u = (x - xmin) / dx;
        int i = Grid3DEvaluator.cell(u, nx);
        double fx = Grid3DEvaluator.clamp01(u - i);
        double w = (y - ymin) / dy;
        int j = Grid3DEvaluator.cell(w, ny);
        double fy = Grid3DEvaluator.clamp01(w - j);
        double s = (z - zmin) / dz;
        int k = Grid3DEvaluator.cell(s, nz);
        double fz = Grid3DEvaluator.clamp01(s - k);

        double v00 = Grid3DEvaluator.lerp(f[i][j][k], f[i][j][k + 1], fz);
        double v01 = Grid3DEvaluator.lerp(f[i][j + 1][k], f[i][j + 1][k + 1], fz);
        double v10 = Grid3DEvaluator.lerp(f[i + 1][j][k], f[i + 1][j][k + 1], fz);
        double v11 = Grid3DEvaluator.lerp(f[i + 1][j + 1][k], f[i + 1][j + 1][k + 1], fz);
        return Grid3DEvaluator.lerp(Grid3DEvaluator.lerp(v00, v01, fy),
                Grid3DEvaluator.lerp(v10, v11, fy), fx);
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
