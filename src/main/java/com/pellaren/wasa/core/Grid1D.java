package com.pellaren.wasa.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class Grid1D extends LineBase implements Iterable<Vector3D> {
	/**
	 * Grid distance between two grid points in m.
	 */
	private final double resolution;
	
	/**
	 * Number of grid points.
	 * 
	 * Invariant: 
	 * <ul>
	 *   <li>{@code number}=1+{@code length}/{@code resolution}</li>
	 *   <li>{@link #getBasePoint()}={@link #position(0)}</li>
	 * </ul>
	 */
	private final int number;
	
	/**
	 * Grid of equidistant points along a straight line.
	 * 
	 * @param base
	 *            Base point of the line.
	 * @param d
	 *            Direction of the line.
	 * @param length
	 *            Length of line.
	 * @param res
	 *            Desired grid resolution in m used for points. It is possible
	 *            that the actual resolution slightly mismatches this value
	 *            if the length of the line is not dividable by the
	 *            resolution.
	 * 
	 * @precond {@code res}>0
	 */
	public Grid1D(Vector3D base, Vector3D d, double length, double res) {
		super(base, d);
		// Rounding up keeps the actual spacing at or below res. Example: length 1.0 and res 0.3
		// give n = 4, spacing 0.25 and 5 points.
		final int n = (int)Math.ceil(length/res); 

		// Needs length > 0. A length of 0 gives n = 0 and fails here when assertions are on.
		assert(n>0);
		this.resolution = length/n;
		this.number = n+1; 
	}
	
	/** Distance of grid point number i from the base point. */
	public final double positioni( int i ) {
		return i*resolution;
	}

	/**
	 * Position of grid point number i in 1D grid.
	 * 
	 * @param i
	 *            Number of the point, consecutive counter.
	 * @return Position of the grid-point: base point + i*resolution*direction
	 */
	public final Vector3D position(int i) {
		final Vector3D r = Vector3D.mul(i*resolution, getDirection());
		return Vector3D.add(getBasePoint(), r);
	}
	
	/**
	 * Get the actual resolution of the line.
	 * 
	 * @return Resolution in spatial meter.
	 */
	public final double getResolution() {
		return resolution;
	}
	
	/**
	 * Get number of grid points used.
	 * 
	 * @return Number of grid points.
	 */
	public final int getNumber() {
		return number;
	}

	
	/**
	 * Equals the constructor's length up to floating-point rounding.
	 */
	public final double length() {
		return (number-1)*resolution;
	}
	
	/**
	 * Number of grid points for easy Java iteration loops.
	 * @return Number of grid points.
	 */
	public final int size() {
		return number;
	}

	@Override
	public GridIterator iterator() {
		return new GridIterator();
	}

	/**
	 * Reads number and position() of the enclosing grid. remove() is unsupported.
	 */
	public class GridIterator implements Iterator<Vector3D> {
		private int i; // index of the next point

	    public GridIterator() {
	    	this.i = 0;
	    	assert(number>0);
	    }

		@Override
		public boolean hasNext() {
			return i < number;
		}

		@Override
		public Vector3D next() {
			if (i >= number) {
				throw new NoSuchElementException();
			}
			return position(i++);
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

	    /** Get current index. */
	    public final int geti() {
	    	return i;
	    }
}
	
}
