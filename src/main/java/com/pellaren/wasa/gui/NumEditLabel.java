package com.pellaren.wasa.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * A label showing a number in a given format. When editing is allowed, a click asks the user for
 * a new number, shows it and fires an action event. setText shows a free text and keeps the
 * number; setValue from the code fires nothing.
 */
public class NumEditLabel extends JLabel {

    private static final long serialVersionUID = 1L;

    private final String format;
    private final String title;
    private double value;
    private boolean allowEdit = false;
    private String actionCommand;

    /**
     * @param format String.format pattern for the number, e.g. "%.4g"
     * @param title  question shown in the input dialog
     */
    public NumEditLabel(String format, String title) {
        this.format = format;
        this.title = title;
        addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                labelMouseClicked(evt);
            }
        });
    }

    public double getValue() {
        return value;
    }

    /**
     * Shows the number. A null Locale formats without localization, as the axis labels do.
     */
    public void setValue(double value) {
        this.value = value;
        setText(String.format((Locale) null, format, value));
    }

    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
    }

    public void setActionCommand(String actionCommand) {
        this.actionCommand = actionCommand;
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    private void labelMouseClicked(MouseEvent evt) {
        if (!allowEdit) {
            return;
        }
        // askDouble returns null when cancelled, and then nothing changes.
        Double d = SingleValueDialog.askDouble(SwingUtilities.getWindowAncestor(this), title);
        if (d != null) {
            setValue(d);
            fireActionPerformed();
        }
    }

    private void fireActionPerformed() {
        ActionEvent evt = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand);
        for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
            l.actionPerformed(evt);
        }
    }
}
