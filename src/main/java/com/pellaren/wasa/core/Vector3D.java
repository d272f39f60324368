package com.pellaren.wasa.core;

/**
 * Mutable vector in 3D space. The static methods return new vectors, while the instance methods
 * add, sub, mul and normalize change the vector itself.
 */
public class Vector3D implements Cloneable {

    public double x, y, z;

    /**
     * Unit vector along +z. It is shared, so callers must not change it.
     */
    public static final Vector3D EZ = new Vector3D(0, 0, 1);

    public Vector3D() {
    }

    public Vector3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3D(Vector3D v) {
        x = v.x;
        y = v.y;
        z = v.z;
    }

    public static Vector3D add(Vector3D a, Vector3D b) {
        return new Vector3D(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    public static Vector3D sub(Vector3D a, Vector3D b) {
        return new Vector3D(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    public static Vector3D mul(double f, Vector3D v) {
        return new Vector3D(f * v.x, f * v.y, f * v.z);
    }

    public static Vector3D cross(Vector3D a, Vector3D b) {
        return new Vector3D(
                a.y * b.z - a.z * b.y,
                a.z * b.x - a.x * b.z,
                a.x * b.y - a.y * b.x);
    }

    public static double dot(Vector3D a, Vector3D b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    public static double norm(Vector3D v) {
        return Math.sqrt(dot(v, v));
    }

    public void add(Vector3D v) {
        x += v.x;
        y += v.y;
        z += v.z;
    }

    public void sub(Vector3D v) {
        x -= v.x;
        y -= v.y;
        z -= v.z;
    }

    public void mul(double f) {
        x *= f;
        y *= f;
        z *= f;
    }

    public void set(Vector3D v) {
        x = v.x;
        y = v.y;
        z = v.z;
    }

    /**
     * Sets this vector to the point p + t*d on a line.
     */
    public void setLinear(Vector3D p, double t, Vector3D d) {
        x = p.x + t * d.x;
        y = p.y + t * d.y;
        z = p.z + t * d.z;
    }

    public double norm() {
        return norm(this);
    }

    /**
     * Scales this vector to unit length in place.
     * @return this vector
     * @throws ArithmeticException for the zero vector, which has no direction
     */
    public Vector3D normalize() {
        double n = norm();
        if (n == 0.0)
            throw new ArithmeticException("normalization of zero vector");
        mul(1.0 / n);
        return this;
    }

    /**
     * Sets the unit vector of the given angles, with theta from +z and psi from +x towards +y.
     * This is the inverse of SphericalAngles.setFromVector.
     */
    public void setFromAngles(SphericalAngles a) {
        double st = Math.sin(a.theta);
        x = st * Math.cos(a.psi);
        y = st * Math.sin(a.psi);
        z = Math.cos(a.theta);
    }

    /**
     * Sets the unit vector of the given angles, with theta from +z and psi measured from north
     * (+y) towards +x, as the antenna directions are given. Example: theta = pi/2 and psi = 0
     * give (0, 1, 0).
     */
    public void setFromAnglesInvPsi(SphericalAngles a) {
        double st = Math.sin(a.theta);
        x = st * Math.sin(a.psi);
        y = st * Math.cos(a.psi);
        z = Math.cos(a.theta);
    }

    /**
     * Reads three numbers separated by blanks, e.g. "-5 -5 5".
     * @throws NumberFormatException if the text is not exactly three numbers
     */
    public static Vector3D parseVector3D(String s) {
        String[] items = s.trim().split("\\s+");
        if (items.length != 3)
            throw new NumberFormatException("three numbers expected: \"" + s + "\"");
        return new Vector3D(Double.parseDouble(items[0]), Double.parseDouble(items[1]),
                Double.parseDouble(items[2]));
    }

    @Override
    public Vector3D clone() {
        return new Vector3D(this);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long temp;
        temp = Double.doubleToLongBits(x);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(y);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(z);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Vector3D))
            return false;
        Vector3D other = (Vector3D) obj;
        // Compares bit patterns, matching hashCode: 0.0 and -0.0 differ, and NaN equals NaN.
        return Double.doubleToLongBits(x) == Double.doubleToLongBits(other.x)
                && Double.doubleToLongBits(y) == Double.doubleToLongBits(other.y)
                && Double.doubleToLongBits(z) == Double.doubleToLongBits(other.z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
