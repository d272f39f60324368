/*
 * Returns piecewise E- and H-field limits by frequency and throws ErrorNoSafetyValueDefined
 * outside the covered range. Some adjacent bands return the same expression.
 */
package com.pellaren.wasa.core;

public class SafetyValuesEG1999 {

    /**
     * Valid from 1 up to and including 300000e6. Between 25 and 3000 the limit falls as 1/f; for
     * example, f = 500 gives 250 / 0.5 = 500.
     */
    public static double getE(double f) throws ErrorNoSafetyValueDefined {
        if (f >= 1) {
            if (f < 8) return 1e4;
            else if (f < 25) return 1e4;
            else if (f < 800) return 250 / (f * 1e-3);
            else if (f < 3000) return 250 / (f * 1e-3);
            else if (f < 150e3) return 87;
            else if (f < 1e6) return 87;
            else if (f < 10e6) return 87 / Math.sqrt(f * 1e-6);
            else if (f < 400e6) return 28;
            else if (f < 2000e6) return 1.375 * Math.sqrt(f * 1e-6);
            else if (f <= 300000e6) return 61;
        }
        throw new ErrorNoSafetyValueDefined("EG 1999 E-field");
    }

    /**
     * Starts at 0 rather than 1. It returns a constant 32000 below 1 and 32000 / f² up to 8, so f
     * = 2 gives 8000.
     */
    public static double getH(double f) throws ErrorNoSafetyValueDefined {
        if (f >= 0) {
            if (f < 1) return 32000;
            else if (f < 8) return 32000 / (f * f);
            else if (f < 25) return 4000 / f;
            else if (f < 800) return 4 / (f * 1e-3);
            else if (f < 3000) return 5;
            else if (f < 150e3) return 5;
            else if (f < 1e6) return 0.73 / (f * 1e-6);
            else if (f < 10e6) return 0.73 / (f * 1e-6);
            else if (f < 400e6) return 0.073;
            else if (f < 2000e6) return 0.0037 * Math.sqrt(f * 1e-6);
            else if (f <= 300000e6) return 0.16;
        }
        throw new ErrorNoSafetyValueDefined("EG 1999 H-field");
    }

}
