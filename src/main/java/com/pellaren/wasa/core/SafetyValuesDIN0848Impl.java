/*
 * Provides frequency-dependent limits scaled by upp and turns E and H values into a single ratio.
 * getE and getH cover 16.9e6 up to just below 2500e6, and checkEH covers above 0 up to just below
 * 16.9e6. checkLimit picks between them by frequency, so callers get one ratio across the whole
 * span.
 */
package com.pellaren.wasa.core;

/**
 * This class defines the safety values
 * according to DIN 0848.
 */
public class SafetyValuesDIN0848Impl {

    public static double getE(double f, double upp) throws ErrorNoSafetyValueDefined {
        if (f >= 16.9e6) {
            // In the second band the limit rises as (f / 200e6)^2.94, which reaches about 150 at
            // 400e6 and so joins the constant third band.
            if (f < 200e6) return 19.6 * upp;
            else if (f < 400e6) return 19.6 * Math.pow(f / 200e6, 2.94) * upp;
            else if (f < 1500e6) return 150 * upp;
            else if (f < 2500e6) return 150 * Math.pow(f / 1500e6, 3.0) * upp;
        }
        throw new ErrorNoSafetyValueDefined("DIN0848 E-field");
    }

    public static double getH(double f, double upp) throws ErrorNoSafetyValueDefined {
        if (f >= 16.9e6) {
            if (f < 200e6) return 0.052 * upp;
            else if (f < 400e6) return 0.052 * Math.pow(f / 200e6, 2.94) * upp;
            else if (f < 1500e6) return 0.4 * upp;
            else if (f < 2500e6) return 0.4 * Math.pow(f / 1500e6, 3.0) * upp;
        }
        throw new ErrorNoSafetyValueDefined("DIN0848 H-field");
    }

    public static double checkEH(double f, double upp, double E, double H) throws ErrorNoSafetyValueDefined {

        if (f > 0) {
            // Below 25e3, E and H are checked separately and the larger ratio wins. Higher up they
            // are combined with hypot. In the top band, the larger of that value and a separate
            // per-field check is returned.
            if (f < 25e3) return Math.max(E / (2.25e8 / f * upp), H / (2.8e6 / f * upp));
            else if (f < 300e3) return Math.hypot(H / 0.52, E / 520 * 300e3 / f) / (5.33e6 / f * upp);
            else if (f < 5.33e6) return Math.hypot(H / 0.52, E / 520) / (5.33e6 / f * upp);
            else if (f < 16.9e6) {
                double p1 = Math.hypot(H / 0.52, E / 520) / (5.33e6 / f * upp);
                double p2 = Math.max(H / 0.52 / (Math.pow(5.33e6 / f, 2) * upp), E / 520 / (Math.pow(5.33e6 / f, 2.85) * upp));
                return Math.max(p1, p2);
            }
        }
        throw new ErrorNoSafetyValueDefined("DIN0848 E- and H-field");
    }

    /**
     * The result is field over limit, so 1 means exactly at the limit. For example, f = 100e6, upp
     * = 1, E = 9.8 and H = 0.013 give max(0.5, 0.25) = 0.5.
     */
    public static double checkLimit(double f, double upp, double E, double H) throws ErrorNoSafetyValueDefined {
        if (f >= 16.9e6) {
            double maxE = SafetyValuesDIN0848Impl.getE(f, upp);
            double maxH = SafetyValuesDIN0848Impl.getH(f, upp);
            return Math.max(E / maxE, H / maxH);
        }
        else {
            return SafetyValuesDIN0848Impl.checkEH(f, upp, E, H);
        }
    }



}
