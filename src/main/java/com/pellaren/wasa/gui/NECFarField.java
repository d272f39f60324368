/*
 * Serializable holder for a two-dimensional float far-field array and a half-sphere flag,
 * registered with its parent class under the fixed identifier "far field".
 */
package com.pellaren.wasa.gui;

import java.io.Serializable;

public class NECFarField extends NECField implements Serializable {

    private static final long serialVersionUID = 1284189470313882105L;

    private float[][] farField;
    private boolean halfSphere;

    public NECFarField(float[][] farField, boolean halfSphere) {
        super("far field");
        this.farField = farField;
        this.halfSphere = halfSphere;
    }

    public float[][] getFarField() {
        return farField;
    }

    public boolean isHalfSphere() {
        return halfSphere;
    }

}
