/*
 * Describes which region a calculation covers and which quantity it computes. Each CalcArea
 * implementation stores plain numbers or vectors, asks a Scenario for a Grid2D, and wraps it in a
 * GeomInfo; one implementation also asks for a vertical Grid1D. CalcSetup pairs one area with a
 * Calculate.FieldType. Every area type, and CalcSetup itself, compares and hashes by value, so two
 * setups built from the same inputs are equal.
 */
package com.pellaren.wasa.core;

public class CalcSetup {

    /**
     * Turns stored plane parameters into grid geometry. hashCode and equals are re-declared here,
     * and every implementation below overrides both so that it compares by its stored values.
     */
    public interface CalcArea {
        GeomInfo getPlaneGrid (Scenario scen)    throws  ErrorInputData;

        int hashCode ();
        boolean equals (Object obj);
    }

    /**
     * Returned by getPlaneGrid. It holds the grid whose points are evaluated and, optionally, a
     * vertical line along which that grid is shifted.
     */
    public static class GeomInfo {
        public Grid2D grid;
        /**
         * Only HorizontalPlaneMaxHeight sets this. Calculate.runCalculation reads null as one pass
         * over the grid, and non-null as one pass per point of the line, keeping the maximum.
         */
        public Grid1D swline;   // can be null

        public GeomInfo (Grid2D grid) {
            this.grid = grid;
            this.swline  = null;
        }
        public GeomInfo (Grid2D grid, Grid1D swline) {
            this.grid   = grid;
            this.swline = swline;
        }
    }

    /**
     * Area built by Scenario.getHorizontalGrid from the four stored numbers, with no sweep line.
     */
    public static class HorizontalPlane implements CalcArea {

        private double h, ox, oy, size;

        public HorizontalPlane (double h, double ox, double oy, double size) {
            this.h = h;
            this.ox = ox;
            this.oy = oy;
            this.size = size;
        }

        @Override
        public GeomInfo getPlaneGrid (Scenario scen) throws ErrorInputData {
            Grid2D g = scen.getHorizontalGrid(h, ox, oy, size);
            return new GeomInfo(g);
        }

        /**
         * Uses the usual 31-based fold: each double becomes its 64-bit pattern, and the two halves
         * are XORed into an int. Objects that equals accepts therefore get the same value.
         */
        @Override
        public int hashCode () {
            final int prime = 31;
            int result = 1;
            long temp;
            temp = Double.doubleToLongBits (h);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits (ox);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits (oy);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits (size);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        /**
         * Doubles are compared by bit pattern rather than ==, so NaN matches NaN and 0.0 differs
         * from -0.0, consistent with hashCode. A HorizontalPlaneMaxHeight with identical numbers
         * is never equal to this, since neither class extends the other.
         */
        @Override
        public boolean equals (Object obj) {
            if (this == obj)  return true;
            if (obj == null)  return false;
            if (!(obj instanceof HorizontalPlane))   return false;
            HorizontalPlane other = (HorizontalPlane) obj;
            if (Double.doubleToLongBits (h) != Double.doubleToLongBits (other.h))
                return false;
            if (Double.doubleToLongBits (ox) != Double.doubleToLongBits (other.ox))
                return false;
            if (Double.doubleToLongBits (oy) != Double.doubleToLongBits (other.oy))
                return false;
            if (Double.doubleToLongBits (size) != Double.doubleToLongBits (other.size))
                return false;
            return true;
        }

    };

    /**
     * Area built by Scenario.getVerticalGrid from az, of, h and size. It never carries a sweep
     * line, so Calculate evaluates it in a single pass.
     */
    public static class VerticalPlane implements CalcArea {

        private double az, of, h, size;

        public VerticalPlane (double az, double of, double h, double size) {
            this.az = az;
            this.of = of;
            this.h = h;
            this.size = size;
        }

        @Override
        public GeomInfo getPlaneGrid (Scenario scen) throws ErrorInputData {
            Grid2D g = scen.getVerticalGrid(az, of, h, size);
            return new GeomInfo(g);
        }

        /**
         * Folds the fields in the order az, h, of, size. The order differs from the constructor's,
         * but it covers the same four fields that equals checks.
         */
        @Override
        public int hashCode () {
            final int prime = 31;
            int result = 1;
            long temp;
            temp = Double.doubleToLongBits (az);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits (h);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits (of);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits (size);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        @Override
        public boolean equals (Object obj) {
            if (this == obj)  return true;
            if (obj == null)  return false;
            if (!(obj instanceof VerticalPlane))   return false;
            VerticalPlane other = (VerticalPlane) obj;
            if (Double.doubleToLongBits (az) != Double.doubleToLongBits (other.az))
                return false;
            if (Double.doubleToLongBits (h) != Double.doubleToLongBits (other.h))
                return false;
            if (Double.doubleToLongBits (of) != Double.doubleToLongBits (other.of))
                return false;
            if (Double.doubleToLongBits (size) != Double.doubleToLongBits (other.size))
                return false;
            return true;
        }

    };

    /**
     * Area spanned by an explicit origin and two direction vectors, with a separate extent along
     * each.
     */
    public static class CustomPlane implements CalcArea {

        private Vector3D origin;
        private Vector3D xdir;
        private Vector3D ydir;
        private double xsize;
        private double ysize;

        public CustomPlane (Vector3D origin, Vector3D xdir, Vector3D ydir, double xsize, double ysize) {
            this.origin = origin;
            this.xdir   = xdir;
            this.ydir   = ydir;
            this.xsize  = xsize;
            this.ysize  = ysize;
        }

        @Override
        public GeomInfo getPlaneGrid (Scenario scen) throws ErrorInputData {
            Grid2D g = scen.getCustomGrid(origin, xdir, ydir, xsize, ysize);
            return new GeomInfo(g);
        }

        /**
         * A null vector contributes 0, matching equals, which treats two nulls as equal. Non-null
         * vectors rely on Vector3D's hashCode and equals agreeing with each other.
         */
        @Override
        public int hashCode () {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((origin == null) ? 0 : origin.hashCode ());
            result = prime * result + ((xdir == null) ? 0 : xdir.hashCode ());
            long temp;
            temp = Double.doubleToLongBits (xsize);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            result = prime * result + ((ydir == null) ? 0 : ydir.hashCode ());
            temp = Double.doubleToLongBits (ysize);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        /**
         * Each vector is null-checked before delegating to Vector3D.equals, so a null field equals
         * only another null. The sizes are compared by bit pattern, as in the other areas.
         */
        @Override
        public boolean equals (Object obj) {
            if (this == obj)  return true;
            if (obj == null)  return false;
            if (!(obj instanceof CustomPlane))   return false;
            CustomPlane other = (CustomPlane) obj;
            if (origin == null) {
                if (other.origin != null)  return false;
            }
            else if (!origin.equals (other.origin))  return false;
            if (xdir == null) {
                if (other.xdir != null)  return false;
            }
            else if (!xdir.equals (other.xdir))  return false;
            if (Double.doubleToLongBits (xsize) != Double.doubleToLongBits (other.xsize))
                return false;
            if (ydir == null) {
                if (other.ydir != null)  return false;
            }
            else if (!ydir.equals (other.ydir))  return false;
            if (Double.doubleToLongBits (ysize) != Double.doubleToLongBits (other.ysize))
                return false;
            return true;
        }

    };


    /**
     * Same parameters and grid as HorizontalPlane, but it also requests a vertical line. The
     * result then holds, for each grid point, the largest value found over the line's heights.
     */
    public static class HorizontalPlaneMaxHeight implements CalcArea {

        private double h, ox, oy, size;

        public HorizontalPlaneMaxHeight (double h, double ox, double oy, double size) {
            this.h = h;
            this.ox = ox;
            this.oy = oy;
            this.size = size;
        }

        @Override
        public GeomInfo getPlaneGrid (Scenario scen) throws ErrorInputData {
            Grid2D g = scen.getHorizontalGrid(h, ox, oy, size);
            // A higher maximum frequency gives a smaller lambdaMin. If calcMaxFrequency returns 0,
            // double division makes lambdaMin infinite rather than throwing.
            double lambdaMin = Constants.C0 / scen.calcMaxFrequency();   // speed of light / highest frequency
            // The line is derived from the grid g just built and from the shortest wavelength. It
            // is stored next to g for the sweep in Calculate.
            Grid1D swline = scen.getHorizontalGridVerticalLine(g, lambdaMin);
            return new GeomInfo(g, swline);
        }

        /**
         * For the same numbers this gives exactly HorizontalPlane's hash; the two classes are
         * still told apart by equals.
         */
        @Override
        public int hashCode () {
            final int prime = 31;
            int result = 1;
            long temp;
            temp = Double.doubleToLongBits (h);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits (ox);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits (oy);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits (size);
            result = prime * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        @Override
        public boolean equals (Object obj) {
            if (this == obj)  return true;
            if (obj == null)  return false;
            if (!(obj instanceof HorizontalPlaneMaxHeight))   return false;
            HorizontalPlaneMaxHeight other = (HorizontalPlaneMaxHeight) obj;
            if (Double.doubleToLongBits (h) != Double.doubleToLongBits (other.h))
                return false;
            if (Double.doubleToLongBits (ox) != Double.doubleToLongBits (other.ox))
                return false;
            if (Double.doubleToLongBits (oy) != Double.doubleToLongBits (other.oy))
                return false;
            if (Double.doubleToLongBits (size) != Double.doubleToLongBits (other.size))
                return false;
            return true;
        }

    };


    // concrete values of a calc object
    private CalcArea calcArea;
    /**
     * Quantity to compute over calcArea. Together with calcArea it forms the whole identity of a
     * setup.
     */
    private Calculate.FieldType fieldType;

    /**
     * Either argument may be null; hashCode and equals handle null for both.
     */
    public CalcSetup (CalcArea calcArea, Calculate.FieldType fieldType) {
        this.calcArea  = calcArea;
        this.fieldType = fieldType;
    }

    public CalcArea getCalcArea () { return calcArea; }
    public Calculate.FieldType getFieldType () { return fieldType; }

    /**
     * Combines the area's value-based hash with the enum's hash. A null part contributes 0.
     */
    @Override
    public int hashCode () {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((calcArea == null) ? 0 : calcArea.hashCode ());
        result = prime * result + ((fieldType == null) ? 0 : fieldType.hashCode ());
        return result;
    }

    /**
     * Two setups are equal when both the area (by its own value equality) and the field type
     * match, with null matching only null.
     */
    @Override
    public boolean equals (Object obj) {
        if (this == obj)  return true;
        if (obj == null)  return false;
        if (!(obj instanceof CalcSetup))   return false;
        CalcSetup other = (CalcSetup) obj;
        if (calcArea == null) {
            if (other.calcArea != null)  return false;
        }
        else if (!calcArea.equals (other.calcArea))  return false;
        if (fieldType == null) {
            if (other.fieldType != null)  return false;
        }
        else if (!fieldType.equals (other.fieldType))  return false;
        return true;
    }

}
