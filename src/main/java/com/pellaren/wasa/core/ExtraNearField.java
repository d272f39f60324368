package com.pellaren.wasa.core;

import com.pellaren.wasa.gui.NECNearField;

// Near field values on a 3D grid, interpolated within the grid box.
public final class ExtraNearField {
	/**
	 * Bounds are copied from s. inside() tests against the same box, borders included.
	 */
	public ExtraNearField(double field[][][], NECNearField s) {
		xmin = s.getXmin(); xmax = s.getXmax();
		ymin = s.getYmin(); ymax = s.getYmax();
		zmin = s.getZmin(); zmax = s.getZmax();
	    eval = new Grid3DEvaluator( field, xmin, xmax, ymin, ymax, zmin, zmax );
	}
	
	public final boolean inside(Vector3D p) {
		// inside position in user range
		return (xmin<=p.x && p.x<=xmax && ymin<=p.y && p.y<=ymax  && zmin<=p.z && p.z<=zmax);
	}
	
	/**
	 * The point is passed straight to the evaluator, so callers use inside() first.
	 */
	public final double field(Vector3D pos) {
		return eval.getValue(pos.x, pos.y, pos.z);
	}
    private double xmin, xmax, ymin, ymax, zmin, zmax;
    private Grid3DEvaluator eval;
};
