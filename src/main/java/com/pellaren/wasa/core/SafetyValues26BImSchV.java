/*
 * Returns E- and H-field limits from 10e6 up to and including 300000e6 in three bands, and throws
 * ErrorNoSafetyValueDefined outside that range.
 */
package com.pellaren.wasa.core;

/**
 * This class defines the E- and H-field safety values
 * of the 26. BImSchV.
 */
public class SafetyValues26BImSchV {

    /**
     * The middle band grows with the square root of f scaled by 1e-6 and meets the lower band at
     * 400e6: 1.375 * sqrt(400) = 27.5.
     */
    public static double getE(double f) throws ErrorNoSafetyValueDefined {
        if (f >= 10e6) {
            if (f < 400e6) return 27.5;
            else if (f < 2000e6) return 1.375 * Math.sqrt(f * 1e-6);
            else if (f <= 300000e6) return 61.0;
        }
        throw new ErrorNoSafetyValueDefined("26. BImSchV E-field");
    }

    public static double getH(double f) throws ErrorNoSafetyValueDefined {
        if (f >= 10e6) {
            if (f < 400e6) return 0.073;
            else if (f < 2000e6) return 0.0037 * Math.sqrt(f * 1e-6);
            else if (f <= 300000e6) return 0.16;
        }
        throw new ErrorNoSafetyValueDefined("26. BImSchV H-field");
    }

}
