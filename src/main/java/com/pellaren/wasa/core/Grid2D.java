package com.pellaren.wasa.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Defines a two-dimensional rectangular gird of points on a 3D plane 
 */
public class Grid2D extends PlaneBase implements Iterable<Vector3D>, Cloneable {
	
	private final double xResolution;
	private final double yResolution;
	private final int xNumber;
	private final int yNumber;
	
	/**
	 * The grid iterator to visit all grid points 
	 */
	public class GridIterator implements Iterator<Vector3D> {
		
		private int i, j;
		
		public GridIterator() {
			i = 0;
			j = 0;
			assert xNumber > 0 && yNumber > 0;
		}

		@Override
		public boolean hasNext() {
			// Points are visited row by row with i running fastest, so the end is reached only
			// when j passes the last row.
			if (j < yNumber)
				return true;
			else
				return false;
		}

		@Override
		public Vector3D next() {
			if (j >= yNumber)
				throw new NoSuchElementException();
			
			assert i < xNumber;
			Vector3D p = position(i, j);
			// At the end of a row, i wraps back to 0 and j moves to the next row; after the last
			// point, j equals yNumber.
			if (++i >= xNumber) {
				i = 0;
				j += 1;
			}
			return p;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();			
		}
		
		/**
		 * geti and getj give the indices of the next point to be returned, not of the last one.
		 */
		public final int geti() {
			return i;
		}
		public final int getj() {
			return j;
		}
	}

	public Grid2D(Vector3D base, Vector3D normal, Vector3D x, double xLength, double yLength, double xRes, double yRes) {
		super(base, normal, x);
		// Each axis is divided on its own; e.g. xLength 10 and xRes 4 give nx = 3, xResolution of
		// about 3.33 and 4 points.
		int nx = (int)Math.ceil(xLength/xRes);
		int ny = (int)Math.ceil(yLength/yRes);
		assert nx > 0 && ny > 0;
		xResolution = xLength/nx;
		yResolution = yLength/ny;
		xNumber = nx + 1;
		yNumber = ny + 1;
	}

	/**
	 * Gets the grid coordinate in the x direction
	 * @param i the grid index in the x direction
	 * @return the coordinate
	 */
	public final double xPosition(int i) {
		return i*xResolution;
	}

	/**
	 * Gets the grid coordinate in the y direction
	 * @param j the grid index in the y direction
	 * @return the coordinate
	 */
	public final double yPosition(int j) {
		return j*yResolution;
	}

	/**
	 * Gets the grid coordinate
	 * @param i the grid index in the x direction
	 * @param j the grid index in the y direction
	 * @return the coordinate
	 */
	public final Vector3D position(int i, int j) {
		Vector3D r = Vector3D.add(Vector3D.mul(i*xResolution, getxDirection()), Vector3D.mul(j*yResolution, getyDirection()));
		return Vector3D.add(getBasePoint(), r);
	}

	/**
	 * Gets the x direction resolution
	 * @return the x direction resolution
	 */
	public final double getxResolution() {
		return xResolution;
	}

	/**
	 * Gets the y direction resolution
	 * @return the y direction resolution
	 */
	public final double getyResolution() {
		return yResolution;
	}

	/**
	 * Gets the number of point in the x direction
	 * @return the number of points in the x direction
	 */
	public final int getxNumber() {
		return xNumber;
	}

	/**
	 * Gets the number of point in the y direction
	 * @return the number of points in the y direction
	 */
	public final int getyNumber() {
		return yNumber;
	}

	/**
	 * Gets the grid length in the x direction
	 * @return the length in the x direction
	 */
	public final double lengthX() {
		return (xNumber-1)*xResolution;
	}

	/**
	 * Gets the grid length in the y direction
	 * @return the length in the y direction
	 */
	public final double lengthY() {
		return (yNumber-1)*yResolution;
	}

	/**
	 * Gets the number of grid points
	 * @return the number of grid points
	 */
	public final int size() {
		return xNumber*yNumber;
	}

	@Override
	public GridIterator iterator() {
		return new GridIterator();
	}
	
	@Override
	public Grid2D clone() {
		Grid2D g;
		try {
			g = (Grid2D)super.clone();
		} catch (CloneNotSupportedException e) {
			// Grid2D implements Cloneable, so this path is not expected; it returns null instead
			// of throwing.
			e.printStackTrace();
			return null;
		}
		// The inherited plane is copied so the clone does not share it; the final numeric fields
		// are carried over by Object.clone.
		g.plane = plane.clone();
		return g;
	}

}
