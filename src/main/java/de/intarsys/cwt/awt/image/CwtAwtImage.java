/*
 * Wraps an AWT BufferedImage, caching its width and height at construction and drawing it into the
 * Graphics of a CwtAwtGraphicsContext.
 */
package de.intarsys.cwt.awt.image;

import de.intarsys.cwt.awt.environment.CwtAwtGraphicsContext;
import de.intarsys.cwt.environment.IGraphicsContext;

import java.awt.image.BufferedImage;

public class CwtAwtImage implements IAwtImage {

	private BufferedImage awtImage;

	private int height;

	private int width;

	/**
	 * Leaves the image null and both sizes 0 until a subclass sets them.
	 */
	protected CwtAwtImage() {
		super();
	}

	public CwtAwtImage(BufferedImage awtImage) {
		super();
		this.awtImage = awtImage;
		setWidth(awtImage.getWidth());
		setHeight(awtImage.getHeight());
	}

	/**
	 * The context must be a CwtAwtGraphicsContext; coordinates are cast to int, so 2.7 becomes 2.
	 */
	public void drawFromGraphicsContext(IGraphicsContext context, float x, float y) {
		((CwtAwtGraphicsContext) context).getGraphics().drawImage(awtImage, (int) x, (int) y, null);
	}

	public BufferedImage getBufferedImage() {
		return awtImage;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	protected void setHeight(int height) {
		this.height = height;
	}

	protected void setWidth(int width) {
		this.width = width;
	}

}
