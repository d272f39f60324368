package com.pellaren.wasa.core;

/**
 * Container class to store a point in 3D space. This is a base class for
 * immutable and mutable storage. To avoid wrong usage of the class, the
 * class is not published.
*/
class Point3DEntity implements Cloneable {

    private final Vector3D pos;

    public Point3DEntity(Vector3D pos) {
        // pos is final but mutable. setPosition changes its contents in place and never replaces
        // the object.
        this.pos = new Vector3D(pos);
    }

    public Point3DEntity(double x, double y, double z) {
        this.pos =  new Vector3D(x, y, z);
    }

    public Vector3D getPosition() {
        // Callers get a new Vector3D, not the stored field.
        return new Vector3D(pos);
    }

    public void setPosition(Vector3D pos) {
        this.pos.set(pos);
    }

    @Override
    public String toString() {
        return "Point3DEntity at " + pos;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof Point3DEntity)) return false;

        final Point3DEntity p = (Point3DEntity) obj;
        return pos.equals(p.getPosition());
    }

    @Override
    public int hashCode() {
        // equals and hashCode both depend only on pos, so setPosition changes the hash. Do not
        // move a point while it sits in a hash set.
        return pos.hashCode();
    }

    @Override
    public Point3DEntity clone() {
        return new Point3DEntity(this.pos);
    }

}
