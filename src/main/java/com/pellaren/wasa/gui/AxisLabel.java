package com.pellaren.wasa.gui;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Caption of a field display axis. The horizontal one is a plain label. The vertical one paints
 * its text turned by 90 degrees, reading from bottom to top; there the horizontal alignment places
 * the text along the y axis and the vertical alignment across it (BOTTOM is the right-hand side).
 */
public class AxisLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    private final boolean vertical;

    public AxisLabel(boolean vertical) {
        this.vertical = vertical;
    }

    /**
     * The vertical label swaps the width and height of the unturned text.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        if (!vertical) {
            return d;
        }
        return new Dimension(d.height, d.width);
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (!vertical) {
            super.paintComponent(g);
            return;
        }
        String text = getText();
        if (text == null || text.isEmpty()) {
            return;
        }
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setFont(getFont());
        g2.setColor(getForeground());
        FontMetrics fm = g2.getFontMetrics();
        Insets ins = getInsets();
        // In the turned system u runs upwards along the component and v runs to the right.
        int length = getHeight() - ins.top - ins.bottom;
        int depth = getWidth() - ins.left - ins.right;
        int textWidth = fm.stringWidth(text);

        int u;
        switch (getHorizontalAlignment()) {
        case SwingConstants.LEFT:
        case SwingConstants.LEADING:
            u = 0;
            break;
        case SwingConstants.RIGHT:
        case SwingConstants.TRAILING:
            u = length - textWidth;
            break;
        default:
            u = (length - textWidth) / 2;
            break;
        }

        int v;
        switch (getVerticalAlignment()) {
        case SwingConstants.TOP:
            v = fm.getAscent();
            break;
        case SwingConstants.BOTTOM:
            v = depth - fm.getDescent();
            break;
        default:
            v = (depth - fm.getHeight()) / 2 + fm.getAscent();
            break;
        }

        // Move the origin to the lower left corner inside the insets and turn counter-clockwise.
        g2.translate(ins.left, getHeight() - ins.bottom);
        g2.rotate(-Math.PI / 2);
        g2.drawString(text, u, v);
        g2.dispose();
    }
}
