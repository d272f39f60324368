/*
 * Gives a cable's loss in dB at a frequency. The per-100 m value is interpolated on a log-log
 * scale from frequency support points, scaled by length, and a constant extra loss is added on
 * top.
 */
package com.pellaren.wasa.core;

import java.util.Map;
import java.util.TreeMap;

/**
 * Cable attenuation, interpolated from per-frequency support values.
 */
public class Cable {
    private TreeMap<Double,Double> supports;
    private Double length;
    private Double addAttenuation;  // constant, frequency independent attenuation

    public Cable(TreeMap<Double,Double> supports, Double length, Double add) {
        this.supports = supports;
        this.length = length;
        addAttenuation = add;
    }

    /**
     * Uses a power law through the two bracketing supports; outside the range it extends the
     * outermost pair, a single support gives a constant, and an empty map gives null.
     */
    public Double attenuation100m(double f) {
        Map.Entry<Double,Double> left = supports.floorEntry(f);
        Map.Entry<Double,Double> right = supports.ceilingEntry(f);

        if (left==null && right==null) return null;

        if (left==null) {
            left = supports.firstEntry();
            right = supports.higherEntry(left.getKey());
            if (right==null) return 100.0*left.getValue();
        }

        if (right==null) {
            right = supports.lastEntry();
            left = supports.lowerEntry(right.getKey());
            if (left==null) return 100.0*right.getValue();
        }

        double l = left.getKey();
        double r = right.getKey();

        assert 0.0<l && l<=r;

        double lv = left.getValue();
        double rv = right.getValue();
        
        // An exact support frequency makes floor and ceiling equal, so its value is returned and
        // no log of 1 is divided by.
        if (l==r) return 100.0*lv;

        // a*log(l) + b == log(lv)
        // a*log(r) + b == log(rv)
        
        double a = Math.log(rv/lv)/Math.log(r/l);
        double b = Math.log(lv) - a*Math.log(l);

        // f: v = e ^ (a*log(f)+b)
        
        double v = Math.exp(a*Math.log(f)+b);

        // Example: supports 100 MHz to 0.05 and 400 MHz to 0.1 give a=0.5, so at 200 MHz v is
        // about 0.0707 and the result is 7.07.
        return 100.0*v;
    }

    /**
     * With length 30 the 7.07 above gives 2.12 dB; with no length or no supports only
     * addAttenuation counts, and 0 if that is null too.
     */
    public double attenuation(double f) {
        double v = 0.0;
        Double att100 = attenuation100m(f);
        if (att100!=null) {
            if (length!=null) v = att100*length/100.0;
        }
        if (addAttenuation!=null) v += addAttenuation;
        return v;
    }


}
