/*
 * Holds an ARGB image that callers draw on through getGraphics and then write to a file as PNG
 * with save.
 */
package com.pellaren.wasa.gui;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ExportImage
{

    BufferedImage image;

    public ExportImage(int width, int height)
    {
        // Checked only with assertions enabled.
        assert (width > 0 && height > 0);
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public Graphics2D getGraphics()
    {
        // Each call creates a new Graphics2D, which the caller must dispose.
        return image.createGraphics();
    }

    public void save(File file) throws IOException
    {
        String fn = file.getName();
        if (fn.isEmpty())
        {
            return;
        }
        // Always PNG, whatever the file's extension.
        String format = "png";

        System.out.println("fn = " +file);
        System.out.println("save image " + file.getPath());
        System.out.println("format " + format);


        ImageIO.write(image, format, file);
    }

}
