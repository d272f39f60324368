/*
 * Turns a Grid2DMatrix into a 16-bit indexed-colour image and draws it scaled into a box with its
 * aspect ratio kept. calcPalette fills the palette from a ColorScale, and both calcPalette and
 * resize rebuild the image through initImage, which wraps imageData as the raster's buffer.
 * renderImage and renderBooleanImage then write palette indices straight into imageData, and draw
 * paints the result. Rendering needs a positive size set by resize first, since imageData is only
 * allocated there.
 */
package com.pellaren.wasa.gui;

import com.pellaren.wasa.core.Grid2DMatrix;
import com.pellaren.wasa.core.Grid2DMatrixEvaluator;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferShort;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

public class FieldImage {
    /**
     * Indices 0 to NUMCOLORS-1 (0 to 32763) form the value gradient; the four indices above it are
     * kept for NaN, true, false and the colour model's transparent pixel, filling the 1 << 15
     * palette exactly.
     */
    private static final int NUMCOLORS = 0x7ffc;  // 32.764
    private static final int NANCOLOR = 0x7ffc;
    private static final int TRUECOLOR = 0x7ffd;
    private static final int FALSECOLOR = 0x7ffe;
    private static final int TRANSPARENT = 0x7fff;
    private BufferedImage fieldImage;
    private short[] imageData;
    byte[] paletteRed;
    byte[] paletteGreen;
    byte[] paletteBlue;
    private int width = 0;
    private int height = 0;

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Area where the scaling draw last placed the image; getFieldRectangle returns this same
     * object, not a copy.
     */
    private final Rectangle fieldRectangle = new Rectangle();

    public FieldImage() {
        this.paletteRed = new byte[1 << 15];
        this.paletteGreen = new byte[1 << 15];
        this.paletteBlue = new byte[1 << 15];
    }

    public void calcPalette(ColorScale scale) {
        for (int i = 0; i < NUMCOLORS; i++) {
            // Spreads the gradient evenly over 0..1: i = 0 gives 0.0 and i = 32763 gives 1.0.
            double v = (double) i / (NUMCOLORS - 1);
            ColorScale.RGBTuple color = scale.map(v);
            this.paletteRed[i] = color.r;
            this.paletteGreen[i] = color.g;
            this.paletteBlue[i] = color.b;
        }
        ColorScale.RGBTuple color = scale.mapNaN();
        this.paletteRed[NANCOLOR] = color.r;
        this.paletteGreen[NANCOLOR] = color.g;
        this.paletteBlue[NANCOLOR] = color.b;
        color = scale.mapTrue();
        this.paletteRed[TRUECOLOR] = color.r;
        this.paletteGreen[TRUECOLOR] = color.g;
        this.paletteBlue[TRUECOLOR] = color.b;
        color = scale.mapFalse();
        this.paletteRed[FALSECOLOR] = color.r;
        this.paletteGreen[FALSECOLOR] = color.g;
        this.paletteBlue[FALSECOLOR] = color.b;
        initImage();
    }

    private void initImage() {
        // With no positive size nothing is built, and imageData and fieldImage keep their earlier
        // values (null before the first valid resize).
        if (this.width <= 0 || this.height <= 0) {
            return;
        }
        // Because this array backs the raster, the render methods write pixels directly; the old
        // pixels are dropped, so a re-render is needed afterwards.
        this.imageData = new short[this.width * this.height];
        ColorModel cm = new IndexColorModel(16, 1 << 15, this.paletteRed, this.paletteGreen, this.paletteBlue, TRANSPARENT);
        SampleModel sm = cm.createCompatibleSampleModel(this.width, this.height);
        DataBuffer buf = new DataBufferShort(this.imageData, this.imageData.length);
        WritableRaster raster = Raster.createWritableRaster(sm, buf, null);
        this.fieldImage = new BufferedImage(cm, raster, false, null);
    }

    public void resize(int width, int height) {
        if (width == this.width && height == this.height) {
            return;
        }
        this.width = width;
        this.height = height;
        initImage();
    }

    public void renderImage(Grid2DMatrix matrix, double min, double max, boolean logarithmic) {
        // Spacing chosen so pixel 0 samples x = 0 and pixel width-1 samples lengthX; width 101 and
        // lengthX 10 give 0.1 per pixel.
        double mppx = matrix.lengthX() / (width - 1);
        double mppy = matrix.lengthY() / (height - 1);

        // affine palette mapping
        double dv = max - min;
        double minlog = 0;
        double dvlog = 0;
        if (logarithmic && max > min && min > 0) {
            minlog = Math.log(min);
            dvlog = Math.log(max / min);
        }

        Grid2DMatrixEvaluator eval = new Grid2DMatrixEvaluator(matrix);

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                double x = mppx * i;
                // Image row 0 is the top, so with height 101 and lengthY 10, j = 0 samples y = 10
                // and j = 100 samples y = 0.
                double y = mppy * (height - 1 - j);    // flip y axis
                double v = eval.value(x, y);
                short col;
                if (Double.isNaN(v)) {
                    col = NANCOLOR;
                } else if (Double.isInfinite(v)) {
                    if (v > 0) {
                        col = NUMCOLORS - 1;
                    } else {
                        col = 0;
                    }
                } else if (dv > 0) {
                    // clipping
                    if (v > max) {
                        v = max;
                    } else if (v < min) {
                        v = min;
                    }

                    // color mapping
                    if (logarithmic) {
                        // A log scale cannot start at zero or below, so each value falls to the
                        // lowest or highest colour by its sign.
                        if (min <= 0) {
                            col = (short)(v <= 0 ? 0 :  NUMCOLORS - 1);
                        } else {
                            // Example: min 1, max 100, v 10 gives 32763 * ln 10 / ln 100 =
                            // 16381.5, truncated to 16381.
                            col = (short)((NUMCOLORS - 1) * (Math.log(v) - minlog) / dvlog);
                        }
                    } else {
                        // Example: min 0, max 10, v 5 gives 32763 * 0.5 = 16381.5, truncated to
                        // 16381.
                        col = (short)((NUMCOLORS - 1) * (v - min) / dv);
                    }
                } else {
                    // An empty or reversed range (max <= min) paints every finite value with
                    // colour 0.
                    col = 0;
                }
                imageData[j * width + i] = col;
            }
        }
    }

    public void renderBooleanImage(Grid2DMatrix matrix, boolean transparent) {
        double mppx = matrix.lengthX() / (width - 1);
        double mppy = matrix.lengthY() / (height - 1);

        Grid2DMatrixEvaluator eval;
        eval = new Grid2DMatrixEvaluator(matrix);

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                double x = mppx * i;
                double y = mppy * (height - 1 - j);    // flip y axis
                double v = eval.value(x, y);
                short col;
                if (Double.isNaN(v)) {
                    col = NANCOLOR;
                } else if (Math.abs(v) < 0.5) {
                    col = (short)(transparent ? TRANSPARENT : FALSECOLOR);
                } else {
                    col = TRUECOLOR;
                }
                imageData[j * width + i] = col;
            }
        }
    }

    void draw(Graphics g, int x, int y, int w, int h) {
        if (width == 0 || height == 0) {
            g.setColor(Color.gray);
            g.fillRect(x, y, w, h);
        } else {
            // Keeps the aspect ratio: a 200 x 100 image in a 300 x 300 box gives w1 = 600 and h1 =
            // 150, so the height branch runs, with gray bars of 75 above and below and the image
            // drawn 300 x 150 at y + 75.
            double ratio = (double) width / height;
            int w1 = (int) Math.floor(ratio * h);
            int h1 = (int) Math.floor(w / ratio);
            Rectangle bg1 = new Rectangle();
            Rectangle bg2 = new Rectangle();
            if (w1 < w) {
                bg1.x = x;
                bg1.width = (w - w1) / 2;
                bg1.y = y;
                bg1.height = h;
                bg2.x = x + bg1.width + w1;
                // The second bar takes any odd leftover pixel: a 5-pixel gap splits as 2 and 3.
                bg2.width = w - w1 - bg1.width;
                bg2.y = y;
                bg2.height = h;
                x += (w - w1) / 2;
                w = w1;
            } else if (h1 < h) {
                bg1.x = x;
                bg1.width = w;
                bg1.y = y;
                bg1.height = (h - h1) / 2;
                bg2.x = x;
                bg2.width = w;
                bg2.y = y + bg1.height + h1;
                bg2.height = h - h1 - bg1.height;
                y += (h - h1) / 2;
                h = h1;
            }
            // When the box already matches the ratio neither branch runs, both bars stay empty
            // rectangles and the fills draw nothing.
            g.setColor(Color.gray);
            g.fillRect(bg1.x, bg1.y, bg1.width, bg1.height);
            g.fillRect(bg2.x, bg2.y, bg2.width, bg2.height);
            g.drawImage(fieldImage, x, y, w, h, null);
            this.fieldRectangle.x = x;
            this.fieldRectangle.y = y;
            this.fieldRectangle.width = w;
            this.fieldRectangle.height = h;
        }
    }

    // draws the image unscaled
    void draw(Graphics g, int x, int y) {
        // One screen pixel per image pixel; no gray bars are painted and fieldRectangle is left
        // unchanged.
        g.drawImage(fieldImage, x, y, null);
    }

    public Rectangle getFieldRectangle() {
        return this.fieldRectangle;
    }
}
