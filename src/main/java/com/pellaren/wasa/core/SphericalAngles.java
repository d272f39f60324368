/*
 * Holds a direction as two angles: theta measured from the positive z-axis and psi measured around
 * it from the positive x-axis. The angles can be set directly or derived from a Vector3D.
 * Instances compare, hash and clone by the exact bits of both angles.
 */
package com.pellaren.wasa.core;

class SphericalAngles implements Cloneable  {
	/**
	 * It uses the ISO 80000-2 definition of the spherical coordinates
	 */


	    public double theta;	// angle between positive z-axis and the point
	    public double psi;		// angle between positive x-axis and the projection of the point onto the xy-plane

	    public SphericalAngles(double _t, double _p) {theta=_t; psi=_p;}
	    public SphericalAngles(Vector3D v) {setFromVector(v);}
		public SphericalAngles() {}
		
		public final void set(double _t, double _p) {theta=_t; psi=_p;}
	    public final void setFromVector(Vector3D v)
	    {
	    	Vector3D vn = new Vector3D(v).normalize();
	        theta 	= Math.acos(vn.z); 
	        // Math.acos gives NaN for a NaN argument or one outside [-1, 1]. In that case theta is
	        // set to pi for negative z and to 0 otherwise (NaN z included), and psi is fixed at 0.
	        if (Double.isNaN(theta)) {
	            theta = (vn.z < 0) ? Math.PI : 0.0;
	            psi   = 0.0  ;               
	        } else{
	        	psi 			= Math.atan2(vn.y, vn.x);
	        }
	    }
	    
	    public String toString() {return "("+theta+", "+psi+')';}
	    
	    
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			long temp;
			temp = Double.doubleToLongBits(psi);
			result = prime * result + (int) (temp ^ (temp >>> 32));
			temp = Double.doubleToLongBits(theta);
			result = prime * result + (int) (temp ^ (temp >>> 32));
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof SphericalAngles))
				return false;
			SphericalAngles other = (SphericalAngles) obj;
			// Comparing bits makes NaN equal to NaN but makes 0.0 differ from -0.0, which keeps
			// equals consistent with hashCode.
			if (Double.doubleToLongBits(psi) != Double.doubleToLongBits(other.psi))
				return false;
			if (Double.doubleToLongBits(theta) != Double.doubleToLongBits(other.theta))
				return false;
			return true;
		}
		
		@Override
		public SphericalAngles clone() {
			try {
			return (SphericalAngles) super.clone();
			} catch(CloneNotSupportedException e) {
				e.printStackTrace();
				return null;
			}
		}	
}
