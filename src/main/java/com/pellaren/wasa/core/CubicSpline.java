package com.pellaren.wasa.core;

/**
 * CubicSpline.
 * 
 * <p>
 * Provides functionality to create a cubic spline from given data points and to
 * get or to evaluate this spline.
 * <p>
 *
 * <p>
 * Cubic spline takes the following structure
 * </p>
 * 
 * <pre>
 * for i=[0, N):
 *   xi = {x[i], x[i+1]}
 *   y_i(x) = a[i]+b[i]*(x-x[i])+c[i]*(x-x[i])^2+d[i]*(x-x[i])^3
 *   y_i(x-x[i]) = a[i]+b[i]*x+c[i]*x^2+d[i]*x^3 // shifted coordinates maybe efficient
 * y(x) = y_i(x) for x[i] <= x <= x[i+1]
 * </pre>
 * 
 * <p>
 * The starting value of our spline is y(x[0])=y_0(x[0])=a[0]. More over y(x) is
 * an interpolation function of given data points.
 */
public class CubicSpline {
	/**
	 * Given data points x and y of the interpolation spline.
	 */
	private final double[] xn, yn;
	/**
	 * Coefficients of spline (@see class description).
	 */
	private final double[] a, b, c, d;
	/** Given number of intervals {xn[i],xn[i+1]}, i=[0,n) of the spline. */
	private final int n;

	/**
	 * Construct a Spline parametrization from some data points.
	 * 
	 * @param x
	 *            Array containing the x coordinates of the data points. The
	 *            data values need not be equidistant. They need to be strongly
	 *            monotone: All components of x need to be unique and in order.
	 * @param y
	 *            Array containing the y coordinates given for the corresponding
	 *            x values.
	 * @param mode
	 *            The variation of the spline to be calculated: 1 for a closed
	 *            spline, 2 for cubic pieces with zero slope at the data points,
	 *            any other value for a spline with zero second derivative at
	 *            both ends.
	 * 
	 * @precond {@code x.length}>=2
	 * @precond {@code x.length}={@code y.length}
	 * @precond {@code x} is monotone ascending
	 * @precond {@code y[0]}={@code y[y.length-1]} if {@code mode} is 1
	 */
    public CubicSpline(double[] x, double y[], int mode) {
    	// The arrays are stored without copying. Changing x or y afterwards makes the points
    	// disagree with the coefficients.
    	xn = x; yn = y;
    	assert(x.length>=2 && x.length==y.length);
    	assert(mode!=1 || y[0]==y[y.length-1]);
        // save params
		n = x.length - 1;
		a = new double[n];
		b = new double[n];
		c = new double[n];
		d = new double[n];
		// calculate the spline coefficiants
		calcCoefficients(mode);
	}

	/**
	 * Calculation of the coefficients a, b, c and d as they are used in the
	 * methods y, yp and ypp. This is usually an expensive operation. It is done
	 * only once, saved and used for following calls.
	 */
	private void calcCoefficients(int mode) {
		// Each piece is a cubic with zero slope at both ends. Example: h = 2 and dy = 4 give c = 3
		// and d = -1, and the piece reaches a + 12 - 8 = a + 4 at its right end.
		if (mode == 2) {
			// independent cubic pieces with zero slope at every data point
			for (int i = 0; i < n; i++) {
				double h = xn[i + 1] - xn[i];
				double dy = yn[i + 1] - yn[i];
				a[i] = yn[i];
				b[i] = 0.0;
				c[i] = 3 * dy / (h * h);
				d[i] = -2 * dy / (h * h * h);
			}
			return;
		}
		// calculate the real spline coefficiants from neighboring intervals:
		// unknowns are c and d of every interval, a and b follow from them
		double[][] m = new double[2 * n][2 * n];
		double[] bh = new double[2 * n];

		// fill the matrix m with the conditions
		for (int i = 0, r = 0; r < n - 1; r++, i += 2) {
			// continuous first derivative at x_r+1 (b eliminated):
			// c_r*h_r + 2d_r*h_r^2 + c_r+1*h_r+1 + d_r+1*h_r+1^2
			// = (y_r+2 - y_r+1)/h_r+1 - (y_r+1 - y_r)/h_r
			double h_r = xn[r + 1] - xn[r];
			double h2_r = xn[r + 2] - xn[r + 1];
			m[i][i] = h_r;
			m[i][i + 1] = 2 * h_r * h_r;
			m[i][i + 2] = h2_r;
			m[i][i + 3] = h2_r * h2_r;
			// continuous second derivative at x_r+1:
			// c_r + 3d_r*h_r - c_r+1 = 0
			m[i + 1][i] = 1;
			m[i + 1][i + 1] = 3 * h_r;
			m[i + 1][i + 2] = -1;
			// watch: h_r+1=h2_r
			bh[i] = (yn[r + 2] - yn[r + 1]) / h2_r - (yn[r + 1] - yn[r]) / h_r;
		}
		// the last two rows with rand conditions
		int i = 2 * n - 2;
		double h_1 = xn[1] - xn[0];
		double h_n = xn[n] - xn[n - 1];
		if (mode == 1) {
			// conditions for closed splines
			// equal first derivative at the first and the last point
			m[i][0] = h_1;
			m[i][1] = h_1 * h_1;
			m[i][i] = h_n;
			m[i][i + 1] = 2 * h_n * h_n;
			// yn[0] stands for the last point here, which holds only because y[0] == y[n] for mode
			// 1.
			bh[i] = (yn[1] - yn[0]) / h_1 - (yn[0] - yn[n - 1]) / h_n;
			// equal second derivative at the first and the last point
			// c_1 - c_N - 3d_N*h_N = 0
			m[i + 1][0] = 1;
			m[i + 1][i] = -1;
			m[i + 1][i + 1] = -3 * h_n;
		} else {
			// zero second derivative at the first point: c_1 = 0
			m[i][0] = 1;
			// zero second derivative at the last point: c_N + 3d_N*h_N = 0
			m[i + 1][i] = 1;
			m[i + 1][i + 1] = 3 * h_n;
		}
		// solve the equation system by Gaussian elimination
		// first loop (reduce)
		// dimension of the system variable (size of the system of equations)
		final int size = 2 * n;
		// Dense elimination takes O((2n)^3) time and (2n)^2 memory.
		for (int j = 0; j < size; j++) {
			// find the element with the largest absolute value in column j
			// (partial pivoting)
			final int row = j;
			double pivotValue = m[j][j]; // start iteration from here
			int pivot = j;
			for (int ej = j + 1; ej < size; ej++) {
				if (Math.abs(m[ej][j]) > Math.abs(pivotValue)) {
					pivotValue = m[ej][j];
					pivot = ej;
				}
			}
			// check if the max element is 0
			// in this case the solution is not defined
			if (pivotValue == 0)
				throw new ArithmeticException("bad spline condition");
			// exchange the row, which contains the pivot element
			// only if the pivot is not allready in the right row, that is
			// only if pivot != row
			if (pivot != row) {
				// exchange the rows
				double[] tmp = m[row];
				m[row] = m[pivot];
				m[pivot] = tmp;
				// exchange the right side elements, too
				double tmpValue = bh[row];
				bh[row] = bh[pivot];
				bh[pivot] = tmpValue;
			}
			// reduction: set the pivot to 1 and "make zero" the column under
			// the pivot, modify bh according to these changes
			m[row][row] = 1;
			pivotValue = 1 / pivotValue; // division...
			for (int ej = row + 1; ej < size; ej++)
				m[row][ej] = m[row][ej] * pivotValue;
			bh[row] = bh[row] * pivotValue;
			// now make a zero every element under the pivot...
			// !this changes also bh-elements!
			for (int i_r = row + 1; i_r < size; i_r++) {
				pivotValue = m[i_r][row];
				m[i_r][row] = 0;
				for (int ej = row + 1; ej < size; ej++)
					m[i_r][ej] -= pivotValue * m[row][ej];
				bh[i_r] -= pivotValue * bh[row];
			}
		}
		// second loop (back substitution, create the result)
		double[] parameter = new double[size];
		// Rows are solved from the last one down, so d[left] (odd) is set before c[left] (even). b
		// can then use both.
		for (i = size - 1; i >= 0; i--) {
			parameter[i] = bh[i];
			for (int ej = i + 1; ej < size; ej++)
				parameter[i] -= m[i][ej] * parameter[ej];
			final int left = i / 2;
			if (i % 2 == 1) // odd indexes are d[] else c[]
				d[left] = parameter[i];
			else {
				c[left] = parameter[i];
				// recalculate b and a
				final double h = xn[left + 1] - xn[left];
				// From the piece reaching y[k+1] at its right end: a + b*h + c*h^2 + d*h^3 =
				// y[k+1].
				b[left] = (yn[left + 1] - yn[left]) / h - (c[left] + d[left] * h)
						* h;
				a[left] = yn[left];
			}
		}
	}

	/**
	 * Get number of data points of this spline.
	 * 
	 * @return Number of data points.
	 */
	public int getN() {
		// Counts points, which is one more than the number of intervals.
		return xn.length;
	}

	/**
	 * Get spline coefficient a.
	 * 
	 * @return Row.
	 */
	public double[] getA() {
		// Returns the internal array, so writes by the caller change later evaluations.
		return a;
	}

	/**
	 * Get spline coefficient b.
	 * 
	 * @return Row.
	 */
	public double[] getB() {
		return b;
	}

	/**
	 * Get spline coefficient c.
	 * 
	 * @return Row.
	 */
	public double[] getC() {
		return c;
	}

	/**
	 * Get spline coefficient d.
	 * 
	 * @return Row.
	 */
	public double[] getD() {
		return d;
	}

	/**
	 * Evaluation of the interpolation spline at x: y=y(x).
	 * 
	 * @param x
	 * @return y
	 */	    
    public double y(double x) {
		// Linear search from the top. x below xn[0] extrapolates with the first piece, and x at or
		// above the last point uses the last piece.
		int i = xn.length - 1;
		for (; i > 0; i--)
			if (xn[i] <= x) break;
		if (i == xn.length - 1) i--;
		x -= xn[i];
		return a[i] + (b[i] + (c[i] + d[i] * x) * x) * x;
	}

    /**
	 * First derivative of the interpolation spline at x: y'=y'(x).
	 * 
	 * @param x
	 * @return y'
	 */			
    public double yp(double x) {
		int i = xn.length - 1;
		for (; i > 0; i--)
			// search for the interval i (xi<=x<xi+1)
			if (xn[i] <= x) break;
		if (i == xn.length - 1) i--; // last point belongs to the last interval
		x -= xn[i]; // local coordinate within interval i
		return b[i] + (2 * c[i] + 3 * d[i] * x) * x;
	}

    /**
	 * Second derivative of the interpolation spline at x: y''=y''(x).
	 * 
	 * @param x
	 * @return y''
	 */			
    public double ypp(double x) {
		int i = xn.length - 1;
		for (; i > 0; i--)
			// search for the interval i (xi<=x<xi+1)
			if (xn[i] <= x) break;
		if (i == xn.length - 1) i--; // last point belongs to the last interval
		x -= xn[i]; // local coordinate within interval i
		return 2 * c[i] + 6 * d[i] * x;
	}

}
