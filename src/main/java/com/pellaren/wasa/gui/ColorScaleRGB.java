/*
 * Piecewise-linear ramp that runs from black through blue, purple and orange-yellow to white as
 * the value goes from 0 to 1. Each channel switches between ramps at fixed breakpoints. The ramps
 * meet at each breakpoint, so the colors change without jumps. NaN maps to gray, true to red and
 * false to dark gray, and the marker is blue.
 */
package com.pellaren.wasa.gui;

import java.awt.Color;

public final class ColorScaleRGB extends ColorScale
{
    @Override
    public final ColorScale.RGBTuple map(double v)
    {
        double rv, gv, bv;
        // Red is 0 up to 0.25 and rises to 1 at 0.57; at v = 0.42 it is 3.125 × 0.42 − 0.78125 =
        // 0.53125.
        rv = (v <= 0.25) ? 0.0 : ((v <= 0.57) ? 3.125*v - 0.78125 : 1.0);
        // Green is 0 up to 0.42 and rises to 1 at 0.92; at v = 0.57 it is 0.3.
        gv = (v <= 0.42) ? 0.0 : ((v <= 0.92) ? 2.0*v - 0.84 : 1.0);
        // Blue rises to 1 at 0.25, holds until 0.42, falls to 0 at 0.92 and climbs back to 1 at
        // 1.0; the clamp covers values outside [0, 1], e.g. −0.1 gives −0.4 and then 0.
        if (v <= 0.25)
            bv = 4.0 * v;
        else if (v <= 0.42)
            bv = 1.0;
        else if (v <= 0.92)
            bv = -2.0*v + 1.84;
        else
            bv = 12.5*v - 11.5;
        // clamp blue to [0, 1]
        if (bv < 0.0)
            bv = 0.0;
        else if (bv > 1.0)
            bv = 1.0;

        // A NaN reaches here as NaN in blue, which the cast to byte turns into 0.
        color.r = (byte) Math.rint(rv * 255.0);
        color.g = (byte) Math.rint(gv * 255.0);
        color.b = (byte) Math.rint(bv * 255.0);
        return color;
    }

    @Override
    public final ColorScale.RGBTuple mapNaN()
    {
        Color c = Color.gray;
        color.r = (byte) c.getRed();
        color.g = (byte) c.getGreen();
        color.b = (byte) c.getBlue();
        return color;
    }

    @Override
    public final ColorScale.RGBTuple mapTrue()
    {
        Color c = Color.red;
        color.r = (byte) c.getRed();
        color.g = (byte) c.getGreen();
        color.b = (byte) c.getBlue();
        return color;
    }

    @Override
    public final ColorScale.RGBTuple mapFalse()
    {
        Color c = Color.darkGray;
        color.r = (byte) c.getRed();
        color.g = (byte) c.getGreen();
        color.b = (byte) c.getBlue();
        return color;
    }


    @Override
    public final Color markerColor()
    {
        return Color.blue;

    }

}
