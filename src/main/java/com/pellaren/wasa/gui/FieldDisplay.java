/*
 * Shows a computed 2D field as a colour image inside a Swing panel, with a colour bar, editable
 * min/max labels, axis labels and round markers at antenna positions, and reports values under the
 * mouse to a listener. Each resize runs calcLayout to work out the pixel regions, then
 * alignComponents to place the labels, then reRenderField to redraw the image. renderField must
 * run first: until it stores a matrix, limits and antenna list, reRenderField, saveImage, painting
 * of markers and the mouse handlers do nothing. A left-button drag inside the field draws a
 * rubber-band line in XOR mode and reports its length and bearing, while plain mouse movement
 * reports either the field value or the antenna under the pointer.
 */
package com.pellaren.wasa.gui;

import com.pellaren.wasa.core.Angle;
import com.pellaren.wasa.core.Calculate;
import com.pellaren.wasa.core.Grid2DMatrix;
import com.pellaren.wasa.core.Grid2DMatrixEvaluator;
import com.pellaren.wasa.core.Vector3D;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class FieldDisplay
	extends	JPanel
	implements	ComponentListener, ActionListener, MouseListener,
				MouseMotionListener, ResourceProvider {

	private static final long serialVersionUID = 1L;

	private final ResourceBundle resources;
	private final boolean expertMode;

	/**
	 * Length in pixels of the longer side of the rendered field image; the shorter side is scaled
	 * to keep the field's aspect ratio.
	 */
	private static final int RESOLUTION = 800;

	/**
	 * Inclusive pixel corners of the whole drawable area (inside the border), the map area and the
	 * colour bar, all set by calcLayout.
	 */
	private int topX, topY, botX, botY;
	private int mapTopX, mapTopY, mapBotX, mapBotY;
	private int barTopX, barTopY, barBotX, barBotY;
	private ColorBarImage colorBar;

	private ColorScale colorScale = null;

	private ColorScale colorScaleRGB = new ColorScaleRGB();
	private ColorScale colorScaleHot = new ColorScaleHot();
	private ColorScale colorScaleGray = new ColorScaleGray();
	
	private FieldImage fieldMap;
	/**
	 * False while the panel is under 200 pixels in either direction; painting and the mouse
	 * handlers then return early.
	 */
	boolean valid = false;
	private Grid2DMatrix matrix = null;
	Grid2DMatrixEvaluator eval;
	private ArrayList<Calculate.AntPosInfo> antPos;
	boolean fieldShown = false;
	private boolean booleanMode = false;
	
	private boolean logarithmicMode = false;

	/**
	 * Holds the same MinMax object passed to renderField, so editing the labels or auto-scaling
	 * changes the caller's object in place.
	 */
	private ResultDialog.MinMax currentLimits = null;
	private ResultDialog.MinMax autoLimits = null;
	NumEditLabel maxValueLabel;
	NumEditLabel minValueLabel;
	JLabel valueUnitLabel;
	JLabel titleLabel;
	AxisLabel xAxisLabel, yAxisLabel;

	private boolean mouseDown;
	private Point measureStart;
	private Point measureCurrent;
	
	FieldListener fieldValueListener;

	/**
	 * The panel has no size yet when calcLayout runs here, so valid stays false and the real
	 * layout only happens on the first componentResized.
	 */
	public FieldDisplay(ResourceProvider resourceProvider, boolean expertMode) {
		this.resources = resourceProvider.getResources();
		this.expertMode = expertMode;

		eval = new Grid2DMatrixEvaluator();

		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// No layout manager: the child labels are placed by hand in alignComponents from the
		// coordinates that calcLayout computes.
		setLayout(null);

		colorScale = colorScaleRGB;

		colorBar = new ColorBarImage();
		fieldMap = new FieldImage();

		// Outside expert mode the bar, its gap and its label margin all have zero width, so a
		// narrower minimum is enough.
		if (expertMode)
			setMinimumSize(new Dimension(600, 400));
		else
			setMinimumSize(new Dimension(400, 400));

		calcLayout();

		setPreferredSize(getMinimumSize());

		initComponents();

		addComponentListener(this);

		addMouseListener(this);
		addMouseMotionListener(this);

		mouseDown = false;
	}

	@Override
	public ResourceBundle getResources() {
		return resources;
	}

	public void setFieldValueListener(FieldListener l) {
		fieldValueListener = l;
	}

	private void initComponents() {
		maxValueLabel = new NumEditLabel("%.4g", resources.getString("FieldDisplay.maxValue.title"));
		maxValueLabel.setText("max");
		maxValueLabel.setHorizontalAlignment(SwingConstants.LEFT);
		maxValueLabel.setVerticalAlignment(SwingConstants.CENTER);
		add(maxValueLabel);

		minValueLabel = new NumEditLabel("%.4g", resources.getString("FieldDisplay.minValue.title"));
		minValueLabel.setText("min");
		minValueLabel.setHorizontalAlignment(SwingConstants.LEFT);
		minValueLabel.setVerticalAlignment(SwingConstants.CENTER);
		add(minValueLabel);

		valueUnitLabel = new JLabel();
		valueUnitLabel.setHorizontalAlignment(SwingConstants.LEFT);
		valueUnitLabel.setVerticalAlignment(SwingConstants.CENTER);
		add(valueUnitLabel);

		titleLabel = new JLabel();
		titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
		titleLabel.setVerticalAlignment(SwingConstants.CENTER);
		add(titleLabel);

		xAxisLabel = new AxisLabel(false);
		xAxisLabel.setText("x-Axis");
		xAxisLabel.setHorizontalAlignment(SwingConstants.CENTER);
		xAxisLabel.setVerticalAlignment(SwingConstants.TOP);
		add(xAxisLabel);
		
		yAxisLabel = new AxisLabel(true);
		yAxisLabel.setText("y-Axis");
		yAxisLabel.setHorizontalAlignment(SwingConstants.CENTER);
		yAxisLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		add(yAxisLabel);

		maxValueLabel.setActionCommand("maxValue");
		maxValueLabel.addActionListener(this);
		minValueLabel.setActionCommand("minValue");
		minValueLabel.addActionListener(this);
	}

	/**
	 * Places the min and max labels beside the top and bottom ends of the bar and the unit label
	 * at its middle; the -7 offsets centre each 15-pixel-high label on its point.
	 */
	private void alignComponents() {
		maxValueLabel.setBounds(barBotX+8, barTopY-7, 75, 15);
		minValueLabel.setBounds(barBotX+8, barBotY-7, 75, 15);
		valueUnitLabel.setBounds(barBotX+8, (barTopY+barBotY)/2-7, 75, 15);
		titleLabel.setBounds(mapTopX, mapTopY-30, mapBotX-mapTopX+1, 20);
		xAxisLabel.setBounds(mapTopX, mapBotY+10, mapBotX-mapTopX+1, 15);
		yAxisLabel.setBounds(mapTopX-25, mapTopY, 15, mapBotY-mapTopY+1);
	}

	/**
	 * Example in expert mode with a 600x400 panel and 5-pixel insets: botX=594, mapTopX=47,
	 * mapBotX=594-80-20-30=464, barTopX=494, barBotX=513, mapTopY=45, mapBotY=354, barTopY=55,
	 * barBotY=344, so the bar is 290 pixels high.
	 */
	private void calcLayout() {
		final int leftScale = 42;
		final int bottomScale = 40;
		final int topDistance = 40;
		final int distanceBar = expertMode ? 30 : 0;
		final int deltaBarHeight = 20;
		final int barWidth = expertMode ? 20 : 0;
		final int barRightScale = expertMode ? 80 : 0;

		// The earlier coordinates are left as they were; only valid changes.
		if ((getWidth() < 200) || (getHeight() < 200)) {
			valid = false;
			return;
		}

		valid = true;

		Insets ins = getInsets();

		topX = ins.left;
		topY = ins.top;
		botX = getWidth()-1-ins.right;
		botY = getHeight()-1-ins.bottom;

		mapTopX = topX + leftScale;
		mapTopY = topY + topDistance;
		mapBotX = botX - barRightScale - barWidth - distanceBar;
		mapBotY = botY - bottomScale;

		barTopX = mapBotX + distanceBar;
		barTopY = mapTopY + deltaBarHeight/2;
		barBotX = barTopX + barWidth-1;
		barBotY = mapBotY - deltaBarHeight/2;

		// The bar height depends on the panel height, so the bar image and the field palette are
		// rebuilt on every layout.
		colorBar.calcColorBar(barWidth, barBotY-barTopY+1, colorScale);
		fieldMap.calcPalette(colorScale);
	}
	
	void setModeBoolean(boolean m) {
		colorBar.setModeBoolean(m);
		booleanMode = m;
	}

	void setModeLogarithmic(boolean m) {
		logarithmicMode = m;
	}

	/**
	 * An unknown name keeps the current scale but still rebuilds the bar and palette; the bar
	 * width comes from the stored corners, which is zero outside expert mode.
	 */
	void setColorScale(String cs) {
		if (cs.equals("rgb"))
			colorScale = colorScaleRGB;
		else if (cs.equals("hot"))
			colorScale = colorScaleHot;
		else if (cs.equals("gray"))
			colorScale = colorScaleGray;

		colorBar.calcColorBar(barBotX-barTopX+1, barBotY-barTopY+1, colorScale);
		fieldMap.calcPalette(colorScale);
	}

	public void setAutoLimits(ResultDialog.MinMax lim) {
		autoLimits = lim;
	}

	/**
	 * Resizes the image to the field's aspect ratio, fills the labels, renders, and stores the
	 * matrix, limits and antennas that later repaints and mouse handlers read.
	 */
	void renderField(Grid2DMatrix mat, ResultDialog.MinMax lim, ArrayList<Calculate.AntPosInfo> antPos) {
		double w = mat.lengthX();
		double h = mat.lengthY();

		currentLimits = lim;
		double min = lim.min;
		double max = lim.max;

		// Example: a field 20 m by 10 m gives an 800x400 image; a square field takes the else
		// branch and gives 800x800.
		if (w > h)
			fieldMap.resize(RESOLUTION, (int)Math.rint(RESOLUTION*(h/w)));
		else
			fieldMap.resize((int)Math.rint(RESOLUTION*(w/h)), RESOLUTION);

		// In boolean mode the labels show fixed in/out texts and cannot be edited, so the limits
		// cannot change.
		if (booleanMode) {
			minValueLabel.setText(resources.getString("FieldDisplay.bool.out.text"));
			maxValueLabel.setText(resources.getString("FieldDisplay.bool.in.text"));
			minValueLabel.setAllowEdit(false);
			maxValueLabel.setAllowEdit(false);
			fieldMap.renderBooleanImage(mat, false);
		}
		else {
			minValueLabel.setValue(min);
			maxValueLabel.setValue(max);
			minValueLabel.setAllowEdit(true);
			maxValueLabel.setAllowEdit(true);
			fieldMap.renderImage(mat, min, max, logarithmicMode);
		}

		// A null Locale means no localization is applied when formatting the lengths.
		xAxisLabel.setText(String.format((Locale)null, "%.2f m", w));
		yAxisLabel.setText(String.format((Locale)null, "%.2f m", h));

		repaint();

		matrix = mat;
		eval.setMatrix(matrix);
		fieldShown = true;
		this.antPos = antPos;
		
		// Drops any drag that was under way so it is not finished against the new field.
		mouseDown = false;
	}

	/**
	 * Redraws with the stored matrix and current limits, picking up palette changes or edited
	 * limits.
	 */
	void reRenderField() {
		if (!fieldShown)
			return;
		if (matrix == null)
			return;

		double min = currentLimits.min;
		double max = currentLimits.max;

		if (booleanMode)
			fieldMap.renderBooleanImage(matrix, false);
		else
			fieldMap.renderImage(matrix, min, max, logarithmicMode);
		repaint();
	}

	/**
	 * Renders into a new image of the same size as the on-screen one, so the displayed image is
	 * left as it is; the limits come from the labels.
	 */
	public void saveImage(File file) throws IOException {
		if (!fieldShown)
			return;
		if (matrix == null)
			return;

		double min = minValueLabel.getValue();
		double max = maxValueLabel.getValue();
		FieldImage image = new FieldImage();
		image.resize(fieldMap.getWidth(), fieldMap.getHeight());
		image.calcPalette(colorScale);

		if (booleanMode)
			image.renderBooleanImage(matrix, true);
		else
			image.renderImage(matrix, min, max, logarithmicMode);

		int w = image.getWidth();
		int h = image.getHeight();
		ExportImage export = new ExportImage(w, h);
		Graphics2D g = export.getGraphics();
		image.draw(g, 0, 0);

		// Pixels per metre, chosen so that 0 maps to pixel 0 and the full length to the last
		// pixel; for example w=800 and a 20 m field give 39.95, so x=10 m rounds to pixel 400.
		double ppmx = (w-1)/matrix.lengthX();
		double ppmy = (h-1)/matrix.lengthY();
		
		g.setColor(colorScale.markerColor());

		for (Calculate.AntPosInfo p : antPos) {
			int x = (int)Math.rint(ppmx * p.position.x);
			// Image rows grow downward, so y is flipped to put the field origin at the bottom
			// edge.
			int y = h-1 - (int)Math.rint(ppmy * p.position.y);
			// A 9-pixel disc centred on the point, covering x-4 to x+4.
			g.fillOval(x-4, y-4, 9, 9);
		}

		export.save(file);
	}


	/**
	 * The black frames are drawn one pixel outside the map and bar areas so they do not cover the
	 * images.
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		if (!valid)
			return;

		g.setColor(Color.black);
		g.drawRect(mapTopX-1, mapTopY-1, mapBotX-mapTopX+2, mapBotY-mapTopY+2);
		g.drawRect(barTopX-1, barTopY-1, barBotX-barTopX+2, barBotY-barTopY+2);

		colorBar.draw(g, barTopX, barTopY);

		fieldMap.draw(g, mapTopX, mapTopY, mapBotX-mapTopX+1, mapBotY-mapTopY+1);

		if (matrix == null)
			return;

		// Markers are placed relative to where the image was actually drawn inside the map area,
		// using the same bottom-left origin as saveImage.
		Rectangle field = fieldMap.getFieldRectangle();
		double ppmx = (field.width-1)/matrix.lengthX();
		double ppmy = (field.height-1)/matrix.lengthY();
		
		g.setColor(colorScale.markerColor());

		// The clip keeps markers near the edge from spilling outside the map area; the previous
		// clip is put back afterwards.
		Shape clip = g.getClip();
		g.setClip(mapTopX, mapTopY, mapBotX-mapTopX+1, mapBotY-mapTopY+1);

		for (Calculate.AntPosInfo p : antPos) {
			int x = field.x + (int)Math.rint(ppmx * p.position.x);
			int y = field.y + field.height-1 - (int)Math.rint(ppmy * p.position.y);
			g.fillOval(x-4, y-4, 9, 9);
		}
		
		g.setClip(clip);
	}

	public void setUnit(String unit) {
		valueUnitLabel.setText(unit);
	}
	
	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	@Override
	public void componentHidden(ComponentEvent e) {}

	@Override
	public void componentMoved(ComponentEvent e) {}

	/**
	 * The order matters: alignComponents needs the new coordinates, and reRenderField needs the
	 * palette that calcLayout rebuilt.
	 */
	@Override
	public void componentResized(ComponentEvent e) {
		calcLayout();
		alignComponents();
		reRenderField();
	}

	@Override
	public void componentShown(ComponentEvent e) {}

	/**
	 * An edited label writes its value into currentLimits and then re-renders with it.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		if (cmd.equals("minValue")) {
			if (currentLimits != null)
				currentLimits.min = minValueLabel.getValue();
			reRenderField();
		}
		else if (cmd.equals("maxValue")) {
			if (currentLimits != null)
				currentLimits.max = maxValueLabel.getValue();
			reRenderField();
		}
	}

	/**
	 * A double-click on the colour bar puts the automatic limits back into the shared limits and
	 * the labels; this is ignored in boolean mode or when no automatic limits were set.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		if (!valid)
			return;
		if (!fieldShown)
			return;
		if (matrix == null)
			return;

		if (e.getClickCount() == 2) {
			int x = e.getX();
			int y = e.getY();
			if ((x >= barTopX) && (x <= barBotX) && (y >= barTopY) && (y <= barBotY)) {
				if (booleanMode)
					return;
				if (autoLimits == null)
					return;
				System.out.println("do autoscale");
				currentLimits.min = autoLimits.min;
				currentLimits.max = autoLimits.max;
				minValueLabel.setValue(autoLimits.min);
				maxValueLabel.setValue(autoLimits.max);
				reRenderField();
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

	/**
	 * A measurement starts only with the left button and only inside the drawn field image.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getButton() != MouseEvent.BUTTON1)
			return;

		if (!valid)
			return;
		if (!fieldShown)
			return;
		if (matrix == null)
			return;

		Rectangle field = fieldMap.getFieldRectangle();
		Point p = e.getPoint();
		if (!field.contains(e.getPoint()))
			return;
		
		mouseDown = true;
		measureStart = p;
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		if (!mouseDown)
			return;
		mouseDown = false;
		
		Point measureEnd = e.getPoint();
		
		Rectangle field = fieldMap.getFieldRectangle();
		if (field.isEmpty())
			return;

		// Metres per pixel, the inverse of the scale used for the markers.
		double mppx = matrix.lengthX() / (field.width-1);
		double mppy = matrix.lengthY() / (field.height-1);
		
		double dx = (measureEnd.x-measureStart.x)*mppx;
		// Screen y grows downward, so the subtraction is reversed to give a distance that is
		// positive upward.
		double dy = (measureStart.y-measureEnd.y)*mppy;
		
		// length and direction in degrees, measured clockwise from the y axis
		double r = Math.hypot(dx, dy);
		// Examples: a drag straight right gives atan2=0 and phi=90; a drag straight up gives
		// atan2=pi/2 and phi=0.
		double phi = Angle.normalizePositive(Math.PI/2 - Math.atan2(dy, dx)) * 180/Math.PI;
		
		Graphics g = getGraphics();
		// Drawing the last line again in XOR mode restores the pixels underneath, which erases the
		// rubber band.
		if (measureCurrent != null) {
			g.setClip(mapTopX, mapTopY, mapBotX-mapTopX+1, mapBotY-mapTopY+1);
			g.setXORMode(Color.white);
			g.drawLine(measureStart.x, measureStart.y, measureCurrent.x, measureCurrent.y);
		}
		g.dispose();

		measureCurrent = null;
		
		fieldValueListener.measuredLength(r, phi);
	}

	/**
	 * Each step erases the previous XOR line, draws the new one, remembers its end and reports the
	 * current length and bearing, then hands the event on to mouseMoved so the value readout keeps
	 * updating.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		if (mouseDown) {
			Point now = e.getPoint();
			Graphics g = getGraphics();
			g.setClip(mapTopX, mapTopY, mapBotX-mapTopX+1, mapBotY-mapTopY+1);
			g.setXORMode(Color.white);

			if (measureCurrent != null)
				g.drawLine(measureStart.x, measureStart.y, measureCurrent.x, measureCurrent.y);
			g.drawLine(measureStart.x, measureStart.y, now.x, now.y);
			g.dispose();
			measureCurrent = now;
			
			Rectangle field = fieldMap.getFieldRectangle();
			if (!field.isEmpty()) {
				double mppx = matrix.lengthX() / (field.width-1);
				double mppy = matrix.lengthY() / (field.height-1);
				
				double dx = (now.x-measureStart.x)*mppx;
				double dy = (measureStart.y-now.y)*mppy;
				
				double r = Math.hypot(dx, dy);
				double phi = Angle.normalizePositive(Math.PI/2 - Math.atan2(dy, dx)) * 180/Math.PI;
				
				fieldValueListener.measuredLength(r, phi);
			}
		}
		
		mouseMoved(e);
	}

	final static Cursor crossCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);

	/**
	 * Sets a crosshair over the field image and the default cursor elsewhere, then turns the
	 * pointer into field coordinates with the origin at the bottom-left pixel.
	 */
	@Override
	public void mouseMoved(MouseEvent e) {
		if (!valid)
			return;
		if (!fieldShown)
			return;

		int x = e.getX();
		int y = e.getY();

		if ((x < mapTopX) || (x > mapBotX) || (y < mapTopY) || (y > mapBotY)) {
			setCursor(Cursor.getDefaultCursor());
			return;
		}

		Rectangle field = fieldMap.getFieldRectangle();
		if (field.isEmpty())
			return;

		if (matrix == null)
			return;

		if (!field.contains(x, y)) {
			setCursor(Cursor.getDefaultCursor());
			return;
		}

		setCursor(crossCursor);

		double mppx = matrix.lengthX() / (field.width-1);
		double mppy = matrix.lengthY() / (field.height-1);

		// Example: a field image 801 pixels wide for 20 m gives 0.025 m per pixel, so a pointer
		// 400 pixels right of field.x is at xpos=10.
		double xpos = (x-field.x)*mppx;
		double ypos = (field.y+field.height-1-y)*mppy;

		double ppmx = 1/mppx;
		double ppmy = 1/mppy;

		Integer antcol = null;

		for (Calculate.AntPosInfo p : antPos) {
			int xa = field.x + (int)Math.rint(ppmx * p.position.x);
			int ya = field.y + field.height-1 - (int)Math.rint(ppmy * p.position.y);
			// An antenna counts as hovered within 2 pixels on both axes, a 5x5 box smaller than
			// the drawn disc; the first match wins.
			if ((Math.abs(x-xa) <= 2) && (Math.abs(y-ya) <= 2)) {
				antcol = p.antenna.getColumn();
				break;
			}
		}

		if (fieldValueListener != null) {
			Vector3D pos = matrix.position(xpos, ypos);
			if (antcol == null) {
				double v = eval.value(xpos, ypos);
				// In boolean mode a value of 0.5 or more is reported as inside.
				if (booleanMode)
					fieldValueListener.fieldValueBoolean(pos,
							(v >= 0.5) ? resources.getString("FieldDisplay.bool.in.text") : resources.getString("FieldDisplay.bool.out.text"));
				else
					fieldValueListener.fieldValue(pos, v, valueUnitLabel.getText());
			}
			else {
				fieldValueListener.hoveredAntenna(pos, antcol);
			}
		}
	}
	
	/**
	 * Callbacks for pointer readouts and drag measurements; measuredLength gives the length in the
	 * matrix's length units (shown in metres on the axes) and the angle in degrees clockwise from
	 * the y axis.
	 */
	public interface FieldListener {
		void fieldValue(Vector3D position, double value, String unit);
		void fieldValueBoolean(Vector3D position, String text);
		void hoveredAntenna(Vector3D position, int col);
		void measuredLength(double len, double angle);
	}
}
