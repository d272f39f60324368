package com.pellaren.wasa.core;

import java.util.Iterator;

/**
 * Defines a two-dimensional rectangular gird of points on a 3D plane 
 * with double values
 */
public class Grid2DMatrix extends Grid2D {
	
	/**
	 * Values stored row by row, with one entry per grid point.
	 */
	private double matrix[];
	private int slicex;
	
	/**
	 * The iterator to visit all grid elements of the matrix
	 */
	public class GridIterator implements Iterator<Grid2DMatrixElement> {

		private final Grid2D.GridIterator it;
		/**
		 * A single element object is reused for every step, so callers must not keep it across
		 * calls to next.
		 */
		private final Grid2DMatrixElement el;

		GridIterator(Grid2DMatrix owner, Grid2D.GridIterator it) {
			this.it = it;
			el = new Grid2DMatrixElement(owner);
		}

		@Override
		public boolean hasNext() {
			return it.hasNext();
		}

		@Override
		public Grid2DMatrixElement next() {
			// The indices are taken before the inner iterator advances, because afterwards they
			// refer to the following point.
			el.indices(geti(), getj());
			it.next();
			return el;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();			
		}
		
		public final int geti() {
			return it.geti();
		}
		public final int getj() {
			return it.getj();
		}
	}
	
	/*
	 * The minimum and maximum values
	 */
	private double minValue, maxValue;
	private boolean haveMin, haveMax;
	
	/**
	 * The class for elements of the matrix
	 */
	public class Grid2DMatrixElement {
		
		private final Grid2DMatrix matrix;
		private int i, j;

		public Grid2DMatrixElement(Grid2DMatrix owner) {
			matrix = owner;
			j = 0;
			i = 0;					
		}

		public final int geti() {
			return i;
		}
		public final int getj() {
			return j;
		}

		final void indices(int i, int j) {
            this.i = i;
            this.j = j;
        }

		public final Vector3D position() {
            return matrix.position(i, j);
        }

		public final double value() {
			return matrix.value(i, j);
		}
		public final void setValue(double v) {
			matrix.setValue(i, j, v);
		}
	}

	/**
	 * Creates two-dimensional rectangular grid matrix of points in 3D space with value data to store
	 * @param base
	 * @param normal
	 * @param x
	 * @param xLength
	 * @param yLength
	 * @param xRes
	 * @param yRes
	 */
	public Grid2DMatrix(Vector3D base, Vector3D normal, Vector3D x, double xLength, double yLength, double xRes, double yRes) {
		super(base, normal, x, xLength, yLength, xRes, yRes);
		final int size = size();
		matrix = new double[size];
        // The row stride equals the x point count; e.g. with 4 points per row, element (1, 2) is
        // at 2*4 + 1 = 9.
        slicex = getxNumber();
    }
    
    public Grid2DMatrix(Grid2D grid) {
    	// Copies only the geometry; every value starts at 0.
    	this(grid.getBasePoint(), grid.getNormal(), grid.getxDirection(), grid.lengthX(), grid.lengthY(), grid.getxResolution(), grid.getyResolution());
    }

    /**
	 * Gets the value at the specified grid element
	 * @param i the x index
	 * @param j the y index
	 * @return the value at the specified element
	 */
    public final double value(int i, int j) {
        return matrix[j*slicex + i];		
	}

    /**
     * Sets the value of the specified element
     * @param i the x index
     * @param j the y index
     * @param v the value
     */
    public final void setValue(int i, int j, double v) {
        matrix[j*slicex + i] = v;
        // Any write invalidates the cached extremes, so min and max rescan the array.
        haveMax = false;
        haveMin = false;
    }

    /**
     * Sets the value of the specified element if its value is greater than previously stored value
     * @param i the x index
     * @param j the y index
     * @param v the value
     */
    public final void setValueIfGreater(int i, int j, double v) {
        double c = value(i, j);
        if (v > c)
            setValue(i, j, v);
    }

    /**
     * Gets the minimum value
     * @return the minimum value
     */
    public double min() {
    	// The cached result is reused until the next setValue.
    	if (haveMin)
    		return minValue;
    	
    	boolean first = true;
    	for (int i=0; i<matrix.length; i++) {
    		double v = matrix[i];
    		// NaN and infinite values are skipped; if no value is finite, minValue keeps its
    		// previous value, which is 0 at first.
    		if (Double.isNaN(v) || Double.isInfinite(v))
    			continue;
    		if (first) {
    			minValue = v;
    			first = false;
    		} else if (v < minValue)
    			minValue = v;
    	}
		
    	haveMin = true;
		return minValue;
	}

    /**
     * Gets the maximum value
     * @return the maximum value
     */
    public double max() {
    	if (haveMax)
    		return maxValue;
    	
    	boolean first = true;
    	for (int i=0; i<matrix.length; i++) {
    		double v = matrix[i];
    		// Same finite-only rule as min.
    		if (Double.isNaN(v) || Double.isInfinite(v))
    			continue;
    		if (first) {
    			maxValue = v;
    			first = false;
    		} else if (v > maxValue)
    			maxValue = v;
    	}
		
    	haveMax = true;
		return maxValue;
	}

	public Grid2DMatrix.GridIterator matrixIterator() {
		return new GridIterator(this, super.iterator());
	}
	
	/**
	 * Calculates the radius around the given point beyond which the values are less than specified
	 * @param center the center point
	 * @param threshold the field value
	 * @return the radius around the given point beyond which the values are less than specified, or -1 if the center is too close
	 *         to the grid edge or a value near the grid border reaches the specified threshold 
	 */
	public double guardRadius(Vector2D center, double threshold) {
		// center is given in grid coordinates measured from the base point. This is the largest
		// circle around it that fits inside the grid, less one grid step as margin.
		double rmaxx = Math.min(lengthX() - center.x, center.x - 0);
		double rmaxy = Math.min(lengthY() - center.y, center.y - 0);
		double rmax = Math.min(rmaxx, rmaxy) - Math.max(getxResolution(), getyResolution());
		if (rmax <= 0.0)
			return -1;
		
		int nx = getxNumber();
		int ny = getyNumber();
		double dx = getxResolution();
		double dy = getyResolution();
		
		double guard = 0.0;
		for (int i=0; i<nx; i++) {
			double x = i*dx - center.x;
			for (int j=0; j<ny; j++) {
				double y = j*dy - center.y;
				double r = Math.hypot(x, y);
				double v = value(i,j);
				if (v >= threshold) {
					// A value reaching the threshold within five points of any edge means the zone
					// may extend beyond the grid, so no radius is given.
					if (i <= 4 || i >= nx-5 || j <= 4 || j >= ny-5)
						return -1;
					if (r > guard)
						guard = r;
				}
			}
		}
		
		// Stays 0 when no value reaches the threshold; e.g. steps of 0.2 and 0.5 add 0.25.
		if (guard > 0.0)
			guard += 0.5*Math.max(getxResolution(), getyResolution()); //adds half a grid step
		return guard;
	}

	@Override
	public Grid2DMatrix clone() {
		// The values are copied too, so writes to the clone leave this matrix and its cached
		// extremes alone.
		Grid2DMatrix g = (Grid2DMatrix)super.clone();
		g.matrix = matrix.clone();
		return g;
	}

}
