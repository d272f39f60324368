package com.pellaren.wasa.core;

/**
 * Class for managing a plane with a base point and a normal vector.
*/
public class Plane implements Cloneable {

    private Vector3D basePoint;
    private Vector3D normalVector;


    public Plane(Vector3D basePoint, Vector3D normalVector) {

        this.basePoint = basePoint;
        // Normalizing happens after the clone, so distance() can rely on a unit normal whatever
        // length the caller passed. The base point is kept as passed.
        this.normalVector = normalVector.clone();
        this.normalVector.normalize();
    }

    public Vector3D getBasePoint() { return basePoint; }
    public void setBasePoint(Vector3D basePoint) { this.basePoint = basePoint; }

    public Vector3D getNormalVector() { return normalVector; }
    public void setNormalVector(Vector3D normalVector) {
        this.normalVector = normalVector.clone();
        this.normalVector.normalize();
    }

    /**
     * Calculate the shortest distance of a point to a plane.
     * The normal vector has to be of unity length.
     * @param p The point to check
     * @return The shortest distance of p to the plane.
    */
    public double distance(Vector3D p) {
        // Signed distance, positive on the side the normal points to. Example: base (0,0,2),
        // normal (0,0,1), p (1,1,5) gives 3.
        return Vector3D.dot(Vector3D.sub(p, basePoint), normalVector);
    }

    @Override
    public Plane clone() {
        Plane p = null;
        try {
            // Object.clone copies field references, so the copy shares basePoint and normalVector
            // with this plane.
            p = (Plane) super.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return p;
    }

}
