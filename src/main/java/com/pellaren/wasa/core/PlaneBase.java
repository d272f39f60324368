package com.pellaren.wasa.core;

/**
 * Base class for custom measurement planes.
 * This class defines a measurement plane in 3D space.
 * The plane is determined by the base point (origin) and the direction
 * of the plane normal. This class automatically calculates a coordinate
 * system with x and y direction in the plane. This mapping is suitable for use
 * with the Grid2DMatrix class.
 *
 */
public class PlaneBase {

    protected Plane plane;

    private final Vector3D xDirection;
    private final Vector3D yDirection;

    /**
     * x need not be unit length or perpendicular to the normal. It must not be parallel to it, or
     * the cross product below is zero.
     */
    public PlaneBase(Vector3D base, Vector3D normal, Vector3D x) {

        plane =  new Plane(base, normal);

        Vector3D n = plane.getNormalVector();
        // y = n × x, then x = y × n gives a right-handed orthonormal set (x, y, n). xDirection
        // needs no normalize because y and n are unit and perpendicular.
        yDirection = Vector3D.cross(n, x).normalize();
        xDirection = Vector3D.cross(yDirection, n);
   }

   public final Vector3D getBasePoint() {
       return plane.getBasePoint();
   }

   public final void setBasePoint(Vector3D base) {
       plane.setBasePoint(base);
   }

   public final Vector3D getNormal() {
       return plane.getNormalVector();
   }

   public final Vector3D getxDirection() {
       return xDirection;
   }

   public final Vector3D getyDirection() {
       return yDirection;
   }

   /**
    * Calculate the 3D position of a point.
    * It is defined by two coordinates in 2D measurement coordinates.
    * @param x x position of the point
    * @param y y position of the point
    * @return position in 3D space
    */
   public final Vector3D position(double x, double y) {
       // Example: x 2, y 3, xDirection (1,0,0), yDirection (0,1,0) and base (0,0,5) give (2,3,5).
       // The directions stay fixed when the base point is moved.
       Vector3D r = Vector3D.add(Vector3D.mul(x, getxDirection()), Vector3D.mul(y, getyDirection()));
       return Vector3D.add(getBasePoint(), r);
   }

}
