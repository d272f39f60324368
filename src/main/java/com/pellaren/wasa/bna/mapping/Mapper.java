/*
 * Converts each user's longitude and latitude into planar coordinates with a Mercator projection
 * on the WGS84 ellipsoid, stores the result per user and keeps a running bounding box over all
 * stored points. getRelativePositionInMeter shifts a stored point so that the box's lower-left
 * corner, pushed outward by a border, becomes the origin. Bounds and positions reflect only users
 * for which addUserData succeeded.
 */
package com.pellaren.wasa.bna.mapping;

import com.jhlabs.map.proj.Projection;
import com.jhlabs.map.proj.ProjectionFactory;
import com.pellaren.wasa.gui.UserData;

import java.awt.geom.Point2D;
import java.util.Hashtable;

public class Mapper {

	// see man proj. Example: "+proj=merc +lon_0=-123 +lat_0=0 +ellps=WGS84";
	private static String[] configurationParameters = { "+proj=merc", "+lon_0=-123", "+lat_0=0", "+ellps=WGS84" };
	/**
	 * Holds only users whose projection succeeded.
	 */
	private Hashtable<UserData, Point2D.Double> userDataPositionMappingTable;
	/**
	 * False until the first point is mapped; tells determineBoundaries to seed the box from that
	 * point instead of comparing it with the zero defaults.
	 */
	private boolean isValid = false;
	private double minXCoordinate;
	private double maxXCoordinate;
	private double minYCoordinate;
	private double maxYCoordinate;
	/**
	 * Box width and height; both stay -1 until a point has been added.
	 */
	private double maxSizeX = -1;
	private double maxSizeY = -1;

	public Mapper() {
		userDataPositionMappingTable = new Hashtable<UserData, Point2D.Double>();
	}

	public void addUserData(UserData userData) {
		Point2D.Double p = new Point2D.Double();
		// Longitude is stored as x and latitude as y.
		p.setLocation(
						userData.getGeoPosition().getLongitude().doubleValue(),
						userData.getGeoPosition().getLatitude().doubleValue());
		try {
			p = calculateMapping(p);
			System.out.println("coordinates:\n" + p);
			determineBoundaries(p);
			userDataPositionMappingTable.put(userData, p);
		} catch (MappingException e) {
			System.err.println(e);
		}
	}

	public Point2D.Double getPositionInMeter(UserData userData) {
		return userDataPositionMappingTable.get(userData);
	}

	/**
	 * @param borderSize width around the minMax-box in meter
	 */
	public Point2D.Double getRelativePositionInMeter(UserData userData, int borderSize) {
		// Throws NullPointerException for a user that was never added successfully. Example: minX
		// 1000, border 50 and x 1200 give 1200 - (1000 - 50) = 250.
		Point2D.Double p1 = userDataPositionMappingTable.get(userData);
		Point2D.Double p2 = new Point2D.Double();
		p2.x = p1.x - (minXCoordinate - borderSize);
		p2.y = p1.y - (minYCoordinate - borderSize);
		return p2;
	}

	public double getMaxDistInYDirection() throws Exception {
		return maxSizeY;
	}

	public double getMinYCoordinate() throws Exception {
		return minYCoordinate;
	}

	public double getMaxYCoordinate() throws Exception {
		return maxYCoordinate;
	}

	public double getMaxDistInXDirection() throws Exception {
		return maxSizeX;
	}

	public double getMinXCoordinate() throws Exception {
		return minXCoordinate;
	}

	public double getMaxXCoordinate() throws Exception {
		return maxXCoordinate;
	}

	private void determineBoundaries(Point2D.Double p) {
		// Example: points with x 10 and then 4 give a minimum of 4, a maximum of 10 and a width of
		// 6.
		minXCoordinate = isValid ? Math.min(minXCoordinate, p.getX()) : p.getX();
		minYCoordinate = isValid ? Math.min(minYCoordinate, p.getY()) : p.getY();
		maxXCoordinate = isValid ? Math.max(maxXCoordinate, p.getX()) : p.getX();
		maxYCoordinate = isValid ? Math.max(maxYCoordinate, p.getY()) : p.getY();
		maxSizeX = maxXCoordinate - minXCoordinate;
		maxSizeY = maxYCoordinate - minYCoordinate;
		isValid = true;
	}

	private Point2D.Double calculateMapping(Point2D.Double p) throws MappingException {
		Projection projection = ProjectionFactory.fromPROJ4Specification(configurationParameters);
		if (projection == null) {
			throw new MappingException("Could not create projection.");
		}
		System.out.println(projection.getPROJ4Description());

		// Transforms in place, so the returned point is the same object that was passed in.
		projection.transform(p, p);

		return p;
	}
}
