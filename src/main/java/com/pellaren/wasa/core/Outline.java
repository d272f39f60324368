/*
 * Records 3D line drawings as strokes, in the manner of a pen plotter. move starts a stroke, draw
 * appends a vertex, close marks it closed and files it, and end files any stroke still open.
 * Finished strokes accumulate in segments in call order. The current stroke stays pending until
 * the next move, close or end, so end must be called before segments is complete.
 */
package com.pellaren.wasa.core;

import java.util.ArrayList;

public class Outline {
    
    final class Stroke {
        ArrayList<Vector3D> vertices = new ArrayList<>();
        int renderFlags;
        boolean closed;
        
        final void add(Vector3D v) {
            vertices.add(v);            
        }
        
        final void close() {
            closed = true;
        }
        
    }
    
    
    private double maxDimension;
    private boolean scaleable;

    private ArrayList<Stroke> segments = new ArrayList<>();
    private Stroke currentStroke;
    
    
    public Outline(double maxDimension, boolean scaleable) {
        this.maxDimension = maxDimension;
        this.scaleable = scaleable;
    }

    
    public double getMaxDimension() {
        return maxDimension;
    }

    
    public boolean isScaleable() {
        return scaleable;
    }


    public void move(double x, double y, double z) {
        // A stroke left open by a new move is filed as an open stroke, not discarded.
        if (currentStroke != null) segments.add(currentStroke);
        currentStroke = new Stroke();
        currentStroke.add(new Vector3D(x, y, z));
    }


    public void move(Vector3D v) {
        if (currentStroke != null) segments.add(currentStroke);
        currentStroke = new Stroke();
        currentStroke.add(v.clone());
    }


    public void draw(double x, double y, double z) {
        // The assert only fires with assertions enabled. Otherwise, drawing before any move throws
        // NullPointerException.
        assert currentStroke != null;
        currentStroke.add(new Vector3D(x, y, z));
    }


    public void draw(Vector3D v) {
        assert currentStroke != null;
        currentStroke.add(v.clone());
    }


    public void close() {
        assert currentStroke != null;
        currentStroke.close();
        segments.add(currentStroke);
        // Clearing the stroke means a draw after close needs a new move first.
        currentStroke = null;
    }


    public void end() {
        // Calling end again is harmless, because the null check adds nothing.
        if (currentStroke != null) segments.add(currentStroke);
        currentStroke = null;
    }
    
    
    
}
