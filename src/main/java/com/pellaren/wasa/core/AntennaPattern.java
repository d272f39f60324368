/*
 * Wraps an AngularPattern, passing evaluation and sweep calls through to it; a sweep returns a new
 * wrapper around the swept pattern.
 */
package com.pellaren.wasa.core;

public class AntennaPattern {
    final AngularPattern pattern;

    AntennaPattern(AngularPattern pattern) {
        this.pattern = pattern;
    }

    double pattern(Vector3D v) throws ErrorCalculation {
        return pattern.pattern(v);
    }

    public AntennaPattern sweep(SphericalAngles min, SphericalAngles max, double rot, Progress prog) throws ErrorCalculation, InterruptedException {
        AngularPattern pat = pattern.sweep(min, max, rot, prog);
        return new AntennaPattern(pat);
    }

    public void loadSweepProgress(SphericalAngles min, SphericalAngles max, double rot, Progress prog) {
        pattern.loadSweepProgress(min, max, rot, prog);
    }
}
