/*
 * Black–red–yellow–white ramp: red rises over [0, 0.3], then green over [0.3, 0.7], then blue over
 * [0.7, 1]. Values at or below 0 are black; values above 1, and NaN (which fails every test), are
 * white. NaN maps to gray, true to red and false to dark gray, and the marker is blue.
 */
package com.pellaren.wasa.gui;

import java.awt.Color;

public final class ColorScaleHot extends ColorScale
{
    @Override
    public final ColorScale.RGBTuple map(double v)
    {
        //  red [0..0.3[ -> from 0 to 1
        //        [0.3..1] -> 1
        //  green [0..0.3] -> 0
        //        [0.3..0.7] -> from 0 to 1
        //        [0.7..1] -> 1
        //  blue  [0..0.7] -> 0
        //        [0.7..1] -> from 0 to 1

        double rv = (v <= 0.0) ? 0.0 : (v <= 0.3) ? v / 0.3 : 1.0;
        // For v = 0.5, green is 0.2 / 0.4 = 0.5 and red is already 1, giving 255, 128, 0 after
        // rounding.
        double gv = (v <= 0.3) ? 0.0 : (v <= 0.7) ? (v - 0.3) / 0.4 : 1.0;
        // For v = 0.85, blue is 0.15 / 0.3 = 0.5; the final branch caps values above 1.
        double bv = (v <= 0.7) ? 0.0 : (v <= 1.0) ? (v - 0.7) / 0.3 : 1.0;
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
