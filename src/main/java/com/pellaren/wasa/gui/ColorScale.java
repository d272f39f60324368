/*
 * Maps values to colors and gives fixed colors for NaN, true, false and a marker; subclasses fill
 * the shared tuple and return it, so callers must clone a result to keep it.
 */
package com.pellaren.wasa.gui;

import java.awt.Color;

public abstract class ColorScale
{

    protected RGBTuple color = new RGBTuple();

    public class RGBTuple
    {
        public byte r, g, b;

        @Override
        public RGBTuple clone()
        {
            RGBTuple c = new RGBTuple();
            c.r = r;
            c.g = g;
            c.b = b;
            return c;
        }
    }

    public abstract RGBTuple map(double v);

    public abstract RGBTuple mapNaN();

    public abstract RGBTuple mapTrue();

    public abstract RGBTuple mapFalse();

    public abstract Color markerColor();



}
