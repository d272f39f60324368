/*
 * Gray ramp: the value is clamped to [0, 1] and scaled to 0–255 equally in all three channels, so
 * 0 is black and 1 is white. NaN and false map to black, true to white, and the marker is green.
 */
package com.pellaren.wasa.gui;

import java.awt.Color;

public final class ColorScaleGray extends ColorScale
{

    @Override
    public final ColorScale.RGBTuple map(double v)
    {
        double rv, gv, bv;
        // For v = 0.5, each channel is 0.5 × 255 = 127.5, which rint rounds to 128; a NaN fails
        // both tests and yields 1.0, white.
        rv = (v <= 0.0) ? 0.0 : ((v <= 1.0) ? v : 1.0);
        gv = (v <= 0.0) ? 0.0 : ((v <= 1.0) ? v : 1.0);
        bv = (v <= 0.0) ? 0.0 : ((v <= 1.0) ? v : 1.0);
        // Bytes hold 0–255 as unsigned bit patterns, so 128 and above show as negative Java
        // values.
        color.r = (byte) Math.rint(rv * 255.0);
        color.g = (byte) Math.rint(gv * 255.0);
        color.b = (byte) Math.rint(bv * 255.0);
        return color;
    }

    @Override
    public final ColorScale.RGBTuple mapNaN()
    {
        Color c = Color.black;
        color.r = (byte) c.getRed();
        color.g = (byte) c.getGreen();
        color.b = (byte) c.getBlue();
        return color;
    }

    @Override
    public final ColorScale.RGBTuple mapTrue()
    {
        Color c = Color.white;
        color.r = (byte) c.getRed();
        color.g = (byte) c.getGreen();
        color.b = (byte) c.getBlue();
        return color;
    }

    @Override
    public final ColorScale.RGBTuple mapFalse()
    {
        Color c = Color.black;
        color.r = (byte) c.getRed();
        color.g = (byte) c.getGreen();
        color.b = (byte) c.getBlue();
        return color;
    }


    @Override
    public final Color markerColor()
    {
        return Color.green;
    }

}
