/*
 * Builds and draws a vertical color legend as an indexed image in which each row is one palette
 * entry: the top row shows the scale's value 1 and the bottom row value 0, or, in boolean mode,
 * the top half shows the true color and the bottom half the false color. calcColorBar(width,
 * height, scale) stores the size and scale and rebuilds only when one of them changed, while
 * setModeBoolean rebuilds only once an image exists. draw paints whatever image was built last, so
 * a build with nonzero size must come before the first draw.
 */
package com.pellaren.wasa.gui;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferShort;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

class ColorBarImage
{
    private BufferedImage barImage;
    private ColorScale colorScale;
    /**
     * Stays null until the first build with nonzero size; setModeBoolean uses that to avoid
     * building before a size and scale are known.
     */
    private short[] img = null;
    private int width = 0;
    private int height = 0;
    private boolean modeBoolean = false;

    public void setModeBoolean(boolean modeBoolean)
    {
        this.modeBoolean = modeBoolean;
        if (img == null)
            return;
        calcColorBar();
    }

    void calcColorBar(int width, int height, ColorScale scale)
    {
        // A change of mode is not tested here because setModeBoolean rebuilds on its own.
        if (height == this.height && width == this.width && colorScale == scale)
            return;

        this.width = width;
        this.height = height;
        colorScale = scale;
        calcColorBar();
    }

    void calcColorBar()
    {
        // A zero dimension leaves the previous image (or null) in place.
        if (height == 0 || width == 0)
            return;

        img = new short[width*height];

        byte[] red = new byte[height];
        byte[] green = new byte[height];
        byte[] blue = new byte[height];

        // The scales return their one shared tuple, which the next call overwrites; without these
        // clones ct and cf would be the same object holding only the false color.
        ColorScale.RGBTuple ct = colorScale.mapTrue().clone();
        ColorScale.RGBTuple cf = colorScale.mapFalse().clone();

        for (int i = 0; i < height ; i++)
        {
            ColorScale.RGBTuple color;

            if (modeBoolean)
            {
                color = i < height/2 ?  ct : cf;    // create bicolor mode
            }
            else
            {
                // Runs from 0 on the top row to 1 on the bottom row, so for height 101, row 50
                // gets v = 0.5 and map(0.5); with height 1 this is 0.0/0, so map receives NaN.
                double v = (double) i / (height-1);
                color = colorScale.map(1 - v);
            }
            red[i] = color.r;
            green[i] = color.g;
            blue[i] = color.b;

            // The pixel value is the row number, which is also that row's palette index.
            short col = (short) i;
            for (int j = 0; j < width; j++)
            {
                img[i*width+j] = col;
            }
        }

        // 16 bits per pixel with one palette entry per row, so each pixel looks up its row's
        // color.
        ColorModel cm = new IndexColorModel(16, height, red, green, blue);
        SampleModel sm = cm.createCompatibleSampleModel(width, height);
        // The image uses img directly as its pixel storage.
        DataBuffer            buf = new DataBufferShort(img, img.length);
        WritableRaster raster = Raster.createWritableRaster(sm, buf, null);
        barImage = new BufferedImage(cm, raster, false, null);
    }

    void draw(Graphics g, int x, int y)
    {
        g.drawImage(barImage, x, y, null);
    }
}
