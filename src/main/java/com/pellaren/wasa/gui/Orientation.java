/*
 * Mutable description of how an antenna is placed: an azimuth range and a depression range, each
 * with a turnable flag, plus a polarization angle, a height and an x/y position. The defaults give
 * a 0 to 360 azimuth and a fixed 90 depression, while polarization and height start null, so a new
 * object stays incomplete until both are set. The copy constructor duplicates every field, and
 * equals compares them one by one with Util.compare.
 */
package com.pellaren.wasa.gui;

import java.util.ResourceBundle;

public class Orientation {
	/**
	 * Looked up for each instance and used only to label the directions in getGeoString.
	 */
	private final ResourceBundle bundle = WasaApp.getResources();
	private Double horizontalAngleMin = 0.0;
	private Double horizontalAngleMax = 360.0;
	private boolean horizontalTurnable = false;
	private Double verticalAngleMin = 90.0;
	private Double verticalAngleMax = 90.0;
	private boolean verticalTurnable = false;
	private Double polarizationAngle;
	private Double height;
	private Double yPos;
	private Double xPos;

	
	/**
	 * Takes an Orientation rather than an Object, so it overloads Object.equals; callers holding
	 * an Object reference, such as collections, get identity comparison instead. Logs every
	 * comparison.
	 */
	public boolean equals(Orientation o) {
		boolean b = (o != null &&
		Util.compare(horizontalAngleMin, o.horizontalAngleMin) &&
		Util.compare(horizontalAngleMax, o.horizontalAngleMax) &&
		horizontalTurnable == o.horizontalTurnable &&
		Util.compare(verticalAngleMin, o.verticalAngleMin) &&
		Util.compare(verticalAngleMax, o.verticalAngleMax) &&
		verticalTurnable == o.verticalTurnable &&
		Util.compare(polarizationAngle, o.polarizationAngle) &&
		Util.compare(height, o.height) &&
		Util.compare(yPos, o.yPos) &&
		Util.compare(xPos, o.xPos) );
		System.out.println(this+" equals "+o+"? "+b);
		return b;
	}
	
	@Override
	public String toString() {
		return "azimuth "+horizontalAngleMin+" - "+horizontalAngleMax+((horizontalTurnable)?" (turnable)":"")+", depression "+verticalAngleMin+" - "+verticalAngleMax+((verticalTurnable)?" (turnable)":"")+", polarization "+polarizationAngle+", height "+height+", pos "+xPos+" / "+yPos;
	}
	
	/**
	 * Only this constructor puts the position at the origin.
	 */
	public Orientation() {
		yPos = 0.0;
		xPos = 0.0;
	}

	public Orientation(Orientation o) {
		// With a null source the position stays null, because the no-arg constructor body never
		// runs, so the copy is incomplete.
		if (o==null) {
			return;
		}
		
		horizontalAngleMin = o.horizontalAngleMin;
		horizontalAngleMax = o.horizontalAngleMax;
		horizontalTurnable = o.horizontalTurnable;
		verticalAngleMin = o.verticalAngleMin;
		verticalAngleMax = o.verticalAngleMax;
		verticalTurnable = o.verticalTurnable;
		polarizationAngle = o.polarizationAngle;
		height = o.height;
		yPos = o.yPos;
		xPos = o.xPos;
	}
	
	/**
	 * The turnable flags are not checked; with the defaults, polarization and height are what a
	 * fresh object lacks.
	 */
	public boolean isComplete() {
		return (horizontalAngleMin != null && horizontalAngleMax != null && verticalAngleMin != null && verticalAngleMax != null && polarizationAngle != null && height != null && yPos != null && xPos != null);
	}

	public Double getYPos() {
		return yPos;
	}

	public void setYPos(Double yPos) {
		this.yPos = yPos;
	}

	public Double getXPos() {
		return xPos;
	}

	public void setXPos(Double xPos) {
		this.xPos = xPos;
	}
	
	public String getGeoString() {
		// Rounds to whole metres. Positive y counts as north and positive x as east, while zero or
		// negative values fall to south or west. yPos -12.4 and xPos 30 give "12m" with the south
		// label and "30m" with the east label.
		if ( yPos != null && xPos != null) {
			return String.format("%.0fm %s %.0fm %s", Math.abs(yPos), bundle.getString(yPos>0?"Orientation.North.short.text":"Orientation.South.short.text"), Math.abs(xPos), bundle.getString(xPos>0?"Orientation.East.short.text":"Orientation.West.short.text") );
		}
		
		// Null when either coordinate is missing.
		return null;
	}
	
	public Double getHeight() {
		return height;
	}

	public void setHeight(Double height) {
		this.height = height;
	}

	public Double getHorizontalAngleMin() {
		return horizontalAngleMin;
	}

	public void setHorizontalAngleMin(Double horizontalAngleMin) {
		this.horizontalAngleMin = horizontalAngleMin;
	}

	public Double getHorizontalAngleMax() {
		return horizontalAngleMax;
	}

	public void setHorizontalAngleMax(Double horizontalAngleMax) {
		this.horizontalAngleMax = horizontalAngleMax;
	}

	public boolean isHorizontalTurnable() {
		return horizontalTurnable;
	}

	public void setHorizontalTurnable(boolean horizontalTurnable) {
		this.horizontalTurnable = horizontalTurnable;
	}

	public boolean isVerticalTurnable() {
		return verticalTurnable;
	}

	public void setVerticalTurnable(boolean verticalTurnable) {
		this.verticalTurnable = verticalTurnable;
	}

	public Double getVerticalAngleMin() {
		return verticalAngleMin;
	}

	public void setVerticalAngleMin(Double verticalAngleMin) {
		this.verticalAngleMin = verticalAngleMin;
	}

	public Double getVerticalAngleMax() {
		return verticalAngleMax;
	}

	public void setVerticalAngleMax(Double verticalAngleMax) {
		this.verticalAngleMax = verticalAngleMax;
	}

	public Double getPolarizationAngle() {
		return polarizationAngle;
	}

	public void setPolarizationAngle(Double polarizationAngle) {
		this.polarizationAngle = polarizationAngle;
	}
	
	
}
