/*
 * Holds a position plus a unit orientation axis and a roll angle, and keeps a 3×3 rotation matrix
 * built from them. The constructor and setOrientation both normalise the axis and rebuild the
 * matrix, which keeps the matrix in step with the orientation. convertToWorld multiplies by the
 * matrix and convertToLocal by its transpose. The static helpers work on any caller-supplied
 * matrix.
 */
package com.pellaren.wasa.core;

class Oriented3DEntity extends Point3DEntity {
    
    private final Vector3D orient;
    private double rot;
    /**
     * Column 0 is the orientation axis, and columns 1 and 2 are the perpendicular axes turned by
     * rot.
     */
    private double [][] rotMatrix;
    

    public Oriented3DEntity(Vector3D pos, Vector3D orient, double rot) {
        super(pos);
        this.orient = new Vector3D(orient);
        // Normalisation acts on the newly constructed vector, not on the argument.
        this.orient.normalize();
        this.rot = rot;
        rotMatrix = new double[3][3];
        updateRotationMatrix();
    }
    
    
    public Vector3D getOrientation() {
        // Returns a new object, so changing it does not alter the stored axis.
        return new Vector3D(orient);
    }
    
    
    public double getRotationAngle() {
        return rot;
    }
    
    
    public void setOrientation(Vector3D orient, double rot) {
        this.orient.set(orient);
        this.orient.normalize();
        this.rot = rot;
        // Without this rebuild, conversions would keep using the previous orientation.
        updateRotationMatrix();
    }
    
    
    public Vector3D convertToWorld(Vector3D v) {
        Vector3D r = new Vector3D();
        applyRotation(rotMatrix, v, r);
        return r;
    }
    
    
    public Vector3D convertToLocal(Vector3D v) {
        Vector3D r = new Vector3D();
        reverseRotation(rotMatrix, v, r);
        return r;
    }
    
    
    public SphericalAngles convertToLocalAngles(Vector3D v) {
        SphericalAngles angles = new SphericalAngles();
        // The vector is first taken into the local frame, so the angles are relative to the
        // orientation axis.
        angles.setFromVector(convertToLocal(v));
        return angles;
    }
    
    
    /**
     * This overload fills a caller-supplied object instead of allocating one.
     */
    public void convertToLocalAngles(Vector3D v, SphericalAngles angles) {
        angles.setFromVector(convertToLocal(v));
    }
    
    
    private void updateRotationMatrix() {
        rotationMatrix(orient, rot, rotMatrix);
    }
    
    
    /**
     * axis1 is the orient argument itself and is only read. axis2 is perpendicular to it, and
     * axis3 = axis1 × axis2 completes the frame. rot turns axes 2 and 3 within the plane normal to
     * axis1: rot = π/2 puts axis3 in column 1 and −axis2 in column 2. With a unit orient the
     * columns are orthonormal.
     */
    public static final void rotationMatrix(Vector3D orient, double rot, double [][] rotMatrix) {
        double ca = Math.cos(rot);
        double sa = Math.sin(rot);
        Vector3D axis1 = orient;
        Vector3D axis2 = Vector3D.cross(Vector3D.EZ, axis1);
        // Straight up or down the cross product vanishes; its limit from north, -x, is taken then.
        if (Vector3D.norm(axis2) == 0) axis2.x = -1;
        axis2.normalize();
        Vector3D axis3 = Vector3D.cross(axis1, axis2);
        rotMatrix[0][0] = axis1.x;
        rotMatrix[1][0] = axis1.y;
        rotMatrix[2][0] = axis1.z;
        rotMatrix[0][1] = axis2.x * ca + axis3.x * sa;
        rotMatrix[1][1] = axis2.y * ca + axis3.y * sa;
        rotMatrix[2][1] = axis2.z * ca + axis3.z * sa;
        rotMatrix[0][2] = axis3.x * ca - axis2.x * sa;
        rotMatrix[1][2] = axis3.y * ca - axis2.y * sa;
        rotMatrix[2][2] = axis3.z * ca - axis2.z * sa;
    }
    

    public static final void applyRotation(double [][] mat, Vector3D in, Vector3D out) {
        // The result is the matrix times the input, mapping local components to world components.
        out.x = mat[0][0] * in.x + mat[0][1] * in.y + mat[0][2] * in.z;
        out.y = mat[1][0] * in.x + mat[1][1] * in.y + mat[1][2] * in.z;
        out.z = mat[2][0] * in.x + mat[2][1] * in.y + mat[2][2] * in.z;
    }


    public static final void reverseRotation(double [][] mat, Vector3D in, Vector3D out) {
        // The result is the transpose times the input. For the orthonormal matrices built above,
        // the transpose is the inverse, so this undoes applyRotation.
        out.x = mat[0][0] * in.x + mat[1][0] * in.y + mat[2][0] * in.z;
        out.y = mat[0][1] * in.x + mat[1][1] * in.y + mat[2][1] * in.z;
        out.z = mat[0][2] * in.x + mat[1][2] * in.y + mat[2][2] * in.z;
    }

    
}
