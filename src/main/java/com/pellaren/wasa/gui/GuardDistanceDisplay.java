/*
 * Draws a guard-distance footprint as a closed blue outline and each antenna of the scenario as a
 * red dot, in a real-world frame measured in meters. The constructor finds the bounding box of the
 * footprint points and the antenna x/y positions. zoomHome fits that box into the panel by setting
 * pixelsPerMeter and offset, which convertRealToPixel uses for every drawn point. Dragging the
 * mouse pans by shifting offset, and a double click or a resize fits the view again.
 */
package com.pellaren.wasa.gui;

import com.pellaren.wasa.core.Antenna;
import com.pellaren.wasa.core.GuardDistanceFootprint;
import com.pellaren.wasa.core.Scenario;
import com.pellaren.wasa.core.Vector2D;
import com.pellaren.wasa.core.Vector3D;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class GuardDistanceDisplay extends JPanel {

	private static final long serialVersionUID = 1L;

	private final GuardDistanceFootprint footprint;
	
	private final Scenario scenario;

	// bounds in the domain of guard distance, in meters
	final Vector2D min = new Vector2D();
	
	final Vector2D max = new Vector2D();
	
	// In pixels per meter
	double pixelsPerMeter;
	
	// Pixel position of the real-world origin
	final Vector2D offset = new Vector2D();

	boolean mousePressed = false;
	
	int mouseX0;
	int mouseY0;
	
	Vector2D offsetStart = new Vector2D();
	
	public GuardDistanceDisplay(GuardDistanceFootprint footprint, Scenario scenario) {
		this.footprint = footprint;
		this.scenario = scenario;

		Vector2D p = new Vector2D();
		
		assert footprint.length() > 0;
		
		// The bounds start from the first point and widen with each later one, so the assert makes
		// sure that a first point exists.
		for (int i = 0; i < footprint.length(); i++) {
			footprint.gdPoint(i, p);
			if (i == 0) {
				min.x = max.x = p.x;
				min.y = max.y = p.y;
			} else { 
				if (p.x < min.x) min.x = p.x;
				if (p.y < min.y) min.y = p.y;
				if (p.x > max.x) max.x = p.x;
				if (p.y > max.y) max.y = p.y;
			}
		}
		
		ArrayList<Antenna> antennas = scenario.getAntennas();
		
		// Antenna positions also widen the box, so a fit shows every antenna as well as the whole
		// footprint; the z coordinate is ignored.
		for (Antenna a : antennas) {
			Vector3D ap = a.getPosition();
			if (ap.x < min.x) min.x = ap.x;
			if (ap.y < min.y) min.y = ap.y;
			if (ap.x > max.x) max.x = ap.x;
			if (ap.y > max.y) max.y = ap.y;
		}
		
		setBorder(BorderFactory.createLineBorder(Color.black));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				System.out.println("Mouse pressed " + e.getX() + " " + e.getY());
				mousePressed = true;
				offsetStart.set(offset);
				mouseX0 = e.getX();
				mouseY0 = e.getY();
			}			
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				System.out.println("Mouse released " + e.getX() + " " + e.getY());
				if (!mousePressed) return;
				mousePressed = false;
				// The offset moves by the mouse travel since the press. For example, a press at
				// (100,100) and a release at (130,90) shift it by +30 and -10 pixels.
				offset.x = offsetStart.x + e.getX() - mouseX0;
				offset.y = offsetStart.y + e.getY() - mouseY0;
				repaint();
			}	
		});
		addMouseMotionListener(new MouseAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				System.out.println("Mouse dragged " + e.getX() + " " + e.getY());
				if (!mousePressed) return;
				offset.x = offsetStart.x + e.getX() - mouseX0;
				offset.y = offsetStart.y + e.getY() - mouseY0;
				repaint();
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				System.out.println("Mouse clicked " + e.getX() + " " + e.getY() + " " + e.getClickCount());
				if (e.getClickCount() != 2) return;
				zoomHome();
				repaint();
			}
		});
		
		addComponentListener(new ComponentAdapter() {
			
			@Override
			public void componentResized(ComponentEvent e) {
				System.out.println("Resize " + getWidth() + " " + getHeight());
				zoomHome();
			}
		});
	}
	
	private void convertRealToPixel(Vector2D real, Vector2D pix) {
		pix.x = Math.rint(offset.x + real.x * pixelsPerMeter);
		// Screen rows grow downward, so y is subtracted to keep larger real y higher on screen;
		// rint rounds to the nearest whole pixel.
		pix.y = Math.rint(offset.y - real.y * pixelsPerMeter);
	}
	
	private void zoomHome() {
		
		int border = 20;
		
		double w = max.x - min.x;
		double h = max.y - min.y;
		System.out.println("w = " + w + " h = " + h);
		assert w > 0 && h > 0;
		// Each scale fits one axis into the panel minus a 20-pixel border on each side, and the
		// smaller scale is used so that both axes fit. For a 500x300 panel and a 100 m by 100 m
		// box, zx = 4.59 and zy = 2.59, so zy is used, max.y lands on row 20 and the x range is
		// centered.
		double zx = (getWidth() - 2 * border - 1) / w;
		double zy = (getHeight() - 2 * border - 1) / h;
		if (zx <= zy) {
			assert zx > 0;
			pixelsPerMeter = zx;
			offset.x = border - min.x * zx;
			offset.y = 0.5 * (getHeight() + 1 + (min.y + max.y) * zx);
		} else {
			assert zy > 0;
			pixelsPerMeter = zy;
			offset.x = 0.5 * (getWidth() - (min.x + max.x) * zy);
			offset.y = border + max.y * zy;
		}
		System.out.println("ppm = " + pixelsPerMeter + " " + getWidth() +
				" " + getHeight());
	}
	
	public Dimension getPreferredSize() {
	    return new Dimension(500, 500);
	}

	private boolean firstPaint = true;

	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		// The constructor runs before the panel has a size, so the first fit is done here, once
		// getWidth and getHeight are known.
		if (firstPaint) {
			firstPaint = false;
			zoomHome();
		}
		
		System.out.println("Draw");
		
		int antennaDotRadius = 10;
		
		ArrayList<Antenna> antennas = scenario.getAntennas();
		
		g.setColor(Color.RED);
		final Vector2D pos = new Vector2D();
		final Vector2D pix = new Vector2D();
		for (Antenna a : antennas) {
			Vector3D ap = a.getPosition();
			pos.x = ap.x;
			pos.y = ap.y;
			convertRealToPixel(pos, pix);
			// The dot is 2r+1 = 21 pixels wide and centered on the antenna's pixel.
			g.fillOval(
					(int) pix.x - antennaDotRadius,
					(int) pix.y - antennaDotRadius, 
					2 * antennaDotRadius + 1, 2 * antennaDotRadius + 1);
		}
		
		final Vector2D p1 = new Vector2D();
		final Vector2D p2 = new Vector2D();
		final Vector2D pix1 = new Vector2D();
		final Vector2D pix2 = new Vector2D();
		
		g.setColor(Color.BLUE);
		for (int i = 1; i < footprint.length(); i++) {
			footprint.gdPoint(i - 1, p1);
			footprint.gdPoint(i, p2);
			convertRealToPixel(p1, pix1);
			convertRealToPixel(p2, pix2);
			g.drawLine((int) pix1.x, (int) pix1.y, (int) pix2.x, (int) pix2.y);
		}
		// The last point, still held in pix2, is joined back to the first to close the outline.
		footprint.gdPoint(0, p1);
		convertRealToPixel(p1, pix1);
		g.drawLine((int) pix2.x, (int) pix2.y, (int) pix1.x, (int) pix1.y);
	}
}
