/*
 * Holds two angles in degrees, theta and phi, each wrapped into 0 to 360 by the setters, and
 * orders them by theta first and then phi.
 */
package com.pellaren.wasa.gui;

public class Spherical implements Comparable<Spherical> {

    private float theta;
    private float phi;

    /**
     * Java's % keeps the sign of its left operand, so a negative remainder is shifted up by 360:
     * for example, -30 stays -30 and becomes 330, and 370 becomes 10.
     */
    public float normalize(float angle) {
        angle = angle % 360.0f;
        if (angle >= 0) {
            return angle;
        }
        else {
            return 360.0f + angle;
        }
    }

    public float getTheta() {
        return theta;
    }

    public void setTheta(float theta) {
        this.theta = normalize(theta);
    }

    public float getPhi() {
        return phi;
    }

    public void setPhi(float phi) {
        this.phi = normalize(phi);
    }

    public Spherical(float theta, float phi) {
        setTheta(theta);
        setPhi(phi);
    }

    public Spherical() {
    }

    /**
     * Phi decides only when both thetas are equal.
     */
    @Override
    public int compareTo(Spherical s) {
        if (theta != s.theta) {
            return Float.compare(theta, s.theta);
        }
        else {
            return Float.compare(phi, s.phi);
        }
    }
}
