/*
 * These tests build small tables of known values and check each evaluator at the nodes, halfway
 * between nodes, across the psi wrap and past the edges. They cover InterpolationPattern,
 * Grid2DMatrix with its evaluator, the two 3D grid evaluators, and the Vector3D and
 * Oriented3DEntity conversions. CountingPattern counts its own evaluations. That lets the sweep
 * test compare the load set by loadSweepProgress with the number of calls sweep really makes, so
 * loadSweepProgress has to run on the same Progress before sweep. No test depends on another; they
 * share only the constants.
 */
package com.pellaren.wasa.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/**
 * Checks the interpolation rules of the tabulated patterns and grid evaluators, the copies of a
 * grid matrix, the sweep of a pattern, and the conversions of Vector3D and of an oriented entity.
 */
class InterpolationTest {

    /**
     * Tolerance for results that are exact sums of the table values; the float evaluator is
     * checked more loosely, at 1e-6.
     */
    private static final double EPS = 1e-12;
    private static final double PI = Math.PI;

    /** Rows theta 0, pi/2, pi; columns psi 0, pi/2, pi, 3*pi/2. */
    private static final double[][] FULL = {
        { 1, 1, 1, 1 },
        { 2, 4, 6, 8 },
        { 0, 0, 0, 0 },
    };

    @Test
    void patternIsExactAtNodesAndBilinearBetween() {
        // FULL has 3 rows and 4 columns, so both angles step by pi/2, and psi runs past the last
        // column back round to column 0.
        InterpolationPattern p = new InterpolationPattern(FULL);
        // A node: row 1 (theta pi/2), column 2 (psi pi) holds 6.
        assertEquals(6.0, p.pattern(new SphericalAngles(PI / 2, PI)), EPS);
        assertEquals(0.0, p.pattern(new SphericalAngles(PI, 0)), EPS);
        // Middle of the cell between theta 0..pi/2 and psi 0..pi/2: mean of 1, 1, 2, 4.
        assertEquals(2.0, p.pattern(new SphericalAngles(PI / 4, PI / 4)), EPS);
        // On row 1, psi 3pi/4 lies halfway between columns 1 and 2: (4 + 6) / 2 = 5.
        assertEquals(5.0, p.pattern(new SphericalAngles(PI / 2, 3 * PI / 4)), EPS);
    }

    @Test
    void patternWrapsPsiAroundTwoPi() {
        InterpolationPattern p = new InterpolationPattern(FULL);
        // Between the last column (8) and the first one (2).
        assertEquals(5.0, p.pattern(new SphericalAngles(PI / 2, 7 * PI / 4)), EPS);
        // -pi/4 is the same direction as 7pi/4, so it must give the same 5.
        assertEquals(5.0, p.pattern(new SphericalAngles(PI / 2, -PI / 4)), EPS);
        // 2pi falls exactly on column 0 again, so the result is that column's 2 and not the 8 of
        // the last column.
        assertEquals(2.0, p.pattern(new SphericalAngles(PI / 2, 2 * PI)), EPS);
    }

    @Test
    void halfPatternSpansUpperHemisphereAndIsZeroBelowHorizon() {
        // Rows theta 0, pi/4, pi/2.
        double[][] v = { { 1, 1 }, { 3, 3 }, { 5, 7 } };
        // With the half flag, the 3 rows span only 0..pi/2, so rows step by pi/4; with 2 columns,
        // psi steps by pi.
        InterpolationPattern p = new InterpolationPattern(v, true);
        assertEquals(3.0, p.pattern(new SphericalAngles(PI / 4, 0)), EPS);
        // Row 2, column 1 (psi pi) gives 7.
        assertEquals(7.0, p.pattern(new SphericalAngles(PI / 2, PI)), EPS);
        // 3pi/8 lies halfway between rows 1 and 2 at psi 0: (3 + 5) / 2 = 4.
        assertEquals(4.0, p.pattern(new SphericalAngles(3 * PI / 8, 0)), EPS);
        // Just below the horizon the value is 0, not the 5 of the last row.
        assertEquals(0.0, p.pattern(new SphericalAngles(PI / 2 + 0.01, 0)), EPS);
    }

    @Test
    void matrixEvaluatorInterpolatesAndClampsAtEdges() {
        // 3 by 2 points at 1 m spacing: x 0..2, y 0..1.
        Grid2DMatrix m = new Grid2DMatrix(new Vector3D(5, 5, 0), new Vector3D(0, 0, 1),
                new Vector3D(1, 0, 0), 2, 1, 1, 1);
        // The NaN at node (2, 1) must reach only the cells that touch it.
        double[][] val = { { 1, 2 }, { 3, 4 }, { 5, Double.NaN } };
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 2; j++)
                m.setValue(i, j, val[i][j]);
        Grid2DMatrixEvaluator e = new Grid2DMatrixEvaluator(m);
        // Spacing is 1 m, so the coordinates fall on node indices here: (1, 0) is node (1, 0),
        // which holds 3.
        assertEquals(3.0, e.value(1, 0), EPS);
        // Centre of the first cell: mean of 1, 2, 3, 4 = 2.5.
        assertEquals(2.5, e.value(0.5, 0.5), EPS);
        assertEquals(5.0, e.value(2, 0), EPS);
        // A point far outside is clamped to the nearest edge node (2, 0), which holds 5.
        assertEquals(5.0, e.value(7, -3), EPS);
        // The cell from x 1..2 holds the NaN node, so the result is NaN. assertEquals on double
        // objects counts NaN as equal to NaN.
        assertEquals(Double.NaN, e.value(1.5, 0.5));
    }

    @Test
    void matrixCloneKeepsItsOwnValues() {
        Grid2DMatrix m = new Grid2DMatrix(new Vector3D(5, 5, 0), new Vector3D(0, 0, 1),
                new Vector3D(1, 0, 0), 2, 1, 1, 1);
        m.setValue(1, 1, 3);
        assertEquals(3.0, m.max(), EPS);
        // clone returns Object, hence the cast.
        Grid2DMatrix c = (Grid2DMatrix) m.clone();
        c.setValue(1, 1, 7);
        // Changing the clone must leave the original's cell and its max unchanged, so the two must
        // not share the value array or a cached maximum.
        assertEquals(3.0, m.value(1, 1), EPS);
        assertEquals(3.0, m.max(), EPS);
        assertEquals(7.0, c.max(), EPS);
    }

    /** 1 + cos theta at a one-degree sample interval, counting its evaluations. */
    static class CountingPattern extends AngularPattern {
        /**
         * Evaluations so far. The test compares it with the load estimated before the sweep.
         */
        long count;

        @Override
        public double pattern(SphericalAngles a) {
            count++;
            // The maximum of 2 lies only at theta 0, so any spread of that maximum into other
            // directions comes from the sweep turning the pattern.
            return 1 + Math.cos(a.theta);
        }

        @Override
        protected double doPowerIntegral() {
            return 0;
        }

        @Override
        public SphericalAngles sampleInterval() {
            // One-degree steps in both angles set how finely the sweep samples.
            return new SphericalAngles(PI / 180, PI / 180);
        }
    }

    @Test
    void fullSphereSweepIsCutToItsTimeBudget() throws Exception {
        CountingPattern p = new CountingPattern();
        SphericalAngles mins = new SphericalAngles(0, 0);
        SphericalAngles maxs = new SphericalAngles(PI, 2 * PI);
        Progress prog = new Progress();
        // Sets the expected number of evaluations in prog before any sweeping. Sweep must then
        // make exactly that many calls, as checked below.
        p.loadSweepProgress(mins, maxs, 0, prog);
        // 181 * 361 * 181 * 360 evaluations at one degree; the grid is cut to about 16 s at the
        // estimated 400000 a second
        assertTrue(prog.getLoad() > 0 && prog.getLoad() < 20 * 400000, "load " + prog.getLoad());
        // Runs sweep on another thread and aborts it after 30 s, so a sweep that ignores its
        // budget fails instead of hanging.
        AngularPattern s = assertTimeoutPreemptively(Duration.ofSeconds(30),
                () -> p.sweep(mins, maxs, 0, prog));
        // The long count is compared as a double; EPS demands exact equality.
        assertEquals(prog.getLoad(), p.count, EPS);
        // turned all round, the maximum reaches every direction
        assertEquals(2.0, s.pattern(new SphericalAngles(PI / 2, 1)), 0.01);
    }

    @Test
    void anEntityPointingStraightUpOrDownHasTheFrameOfItsLimitFromNorth() {
        for (double z : new double[] { 1, -1 }) {
            // A pointing of exactly +z or -z leaves no horizontal direction to start from. It must
            // give the same frame as a pointing tilted 1e-9 towards +y.
            Oriented3DEntity up = new Oriented3DEntity(new Vector3D(), new Vector3D(0, 0, z), 0.3);
            Oriented3DEntity near = new Oriented3DEntity(new Vector3D(), new Vector3D(0, 1e-9, z), 0.3);
            for (Vector3D v : new Vector3D[] { new Vector3D(0, 0, 1), new Vector3D(0, 1, 0),
                    new Vector3D(1, 2, 3) }) {
                Vector3D l = up.convertToLocal(v);
                Vector3D n = near.convertToLocal(v);
                assertEquals(n.x, l.x, 1e-6);
                assertEquals(n.y, l.y, 1e-6);
                assertEquals(n.z, l.z, 1e-6);
                // The conversion is a rotation, so lengths stay the same.
                assertEquals(Vector3D.norm(v), Vector3D.norm(l), 1e-9);
            }
        }
    }

    private static double linear(double x, double y, double z) {
        // Linear in each coordinate separately, so trilinear interpolation reproduces it exactly
        // anywhere inside the grid.
        return 1 + x + 2 * y + 4 * z;
    }

    @Test
    void grid3DEvaluatorsInterpolateTrilinearly() {
        // Nodes x -1, 0, 1; y 0, 2; z -2, 0, 2, 4. A linear function is reproduced exactly.
        double[][][] f = new double[3][2][4];
        float[][][] ff = new float[3][2][4];
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 2; j++)
                for (int k = 0; k < 4; k++)
                    ff[i][j][k] = (float) (f[i][j][k] = linear(i - 1, 2 * j, 2 * k - 2));
        // The bounds -1..1, 0..2, -2..4 match the node coordinates above.
        Grid3DEvaluator e = new Grid3DEvaluator(f, -1, 1, 0, 2, -2, 4);
        Grid3DEvaluatorFloat ef = new Grid3DEvaluatorFloat(ff, -1, 1, 0, 2, -2, 4);
        // These are a node, the corner (1, 0, -2) and two interior points. For example, (0.25,
        // 1.5, 3.5) gives 1 + 0.25 + 3 + 14 = 18.25.
        double[][] points = { { 0, 2, 4 }, { 1, 0, -2 }, { -0.5, 0.5, 1 }, { 0.25, 1.5, 3.5 } };
        for (double[] q : points) {
            assertEquals(linear(q[0], q[1], q[2]), e.getValue(q[0], q[1], q[2]), EPS);
            assertEquals(linear(q[0], q[1], q[2]), ef.getValue(q[0], q[1], q[2]), 1e-6);
        }
        // z spans 6 m over 4 nodes, so 3 steps of 2.
        assertEquals(2.0, ef.getDz(), EPS);
    }

    @Test
    void setFromAnglesInvertsSetFromVector() {
        Vector3D v = new Vector3D();
        SphericalAngles back = new SphericalAngles();
        // theta avoids 0 and pi, where psi cannot be recovered from the vector.
        for (double theta : new double[] { 0.1, 1.0, PI / 2, 2.5, 3.0 }) {
            // Values from -3 up to pi must come back unchanged, so setFromVector has to return psi
            // in a range that holds negative values and pi.
            for (double psi : new double[] { -3.0, -1.0, 0.0, 0.7, 2.0, PI }) {
                v.setFromAngles(new SphericalAngles(theta, psi));
                back.setFromVector(v);
                assertEquals(theta, back.theta, 1e-9);
                assertEquals(psi, back.psi, 1e-9);
            }
        }
    }

    @Test
    void parseVector3DReadsThreeNumbersAndRejectsBadText() {
        // Leading, trailing and repeated spaces are accepted between the three numbers.
        assertEquals(new Vector3D(-5, 0.5, 5), Vector3D.parseVector3D(" -5  0.5 5 "));
        // An empty text, two or four numbers, a non-number and comma separators each must throw
        // NumberFormatException.
        for (String bad : new String[] { "", "1 2", "1 2 3 4", "1 x 3", "1,2,3" })
            assertThrows(NumberFormatException.class, () -> Vector3D.parseVector3D(bad));
    }
}
