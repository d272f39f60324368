package com.pellaren.wasa.core;

/**
 * Bilinear interpolation of the values of a Grid2DMatrix at plane coordinates in metres,
 * measured from the base point along the x and y directions (0..lengthX, 0..lengthY).
 * Points beyond the grid take the value at the nearest edge point, and NaN values are passed
 * through.
 */
public class Grid2DMatrixEvaluator {

    private Grid2DMatrix matrix;

    /**
     * setMatrix must be called before value.
     */
    public Grid2DMatrixEvaluator() {
    }

    public Grid2DMatrixEvaluator(Grid2DMatrix matrix) {
        this.matrix = matrix;
    }

    public void setMatrix(Grid2DMatrix matrix) {
        this.matrix = matrix;
    }

    /**
     * Value at plane coordinates x, y in m. Taken exactly at a grid point, it is that point's
     * value; e.g. x = lengthX gives the last column.
     */
    public double value(double x, double y) {
        double u = x / matrix.getxResolution();
        int i = Grid3DEvaluator.cell(u, matrix.getxNumber());
        double fx = Grid3DEvaluator.clamp01(u - i);
        double w = y / matrix.getyResolution();
        int j = Grid3DEvaluator.cell(w, matrix.getyNumber());
        double fy = Grid3DEvaluator.clamp01(w - j);

        double v0 = Grid3DEvaluator.lerp(matrix.value(i, j), matrix.value(i + 1, j), fx);
        double v1 = Grid3DEvaluator.lerp(matrix.value(i, j + 1), matrix.value(i + 1, j + 1), fx);
        return Grid3DEvaluator.lerp(v0, v1, fy);
    }
}
