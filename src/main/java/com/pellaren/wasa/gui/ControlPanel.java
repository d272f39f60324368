/*
 * Progress view: a centered label, a progress bar that prints its percentage, and an abort button,
 * stacked vertically with glue above and below so the group sits in the middle. The abort button
 * forwards to the listener passed in with the action command "abort". setProgress rounds the value
 * passed to it and shows it on the bar.
 */
package com.pellaren.wasa.gui;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ControlPanel extends JPanel
{
    private static final long serialVersionUID = 1L;
    private final ResourceBundle resources;
    private ActionListener actionListener;
    private JProgressBar progressBar;

    public ControlPanel(ResourceProvider resourceProvider, ActionListener actionListener)
    {
        // Loaded before initComponents, which reads the label texts from it.
        this.resources = resourceProvider.getResources();
        this.actionListener = actionListener;
        initComponents();
    }

    private void initComponents()
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        // Keeps 40 pixels of space on the left and right so the bar does not span the whole width.
        setBorder(BorderFactory.createEmptyBorder(0, 40, 0, 40));

        add(Box.createVerticalGlue());
        final JLabel progressLabel = new JLabel(resources.getString("ControlPanel.progressLabel.text"));
        progressLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        add(progressLabel);
        add(Box.createVerticalStrut(10));
        progressBar = new JProgressBar();
        progressBar.setStringPainted(true);
        add(progressBar);
        add(Box.createVerticalStrut(30));
        final JButton abortButton = new JButton();
        abortButton.setText(resources.getString("ControlPanel.abortButton.text"));
        abortButton.setAlignmentX(Component.CENTER_ALIGNMENT);
        // Lets a listener shared with other controls tell this button apart.
        abortButton.setActionCommand("abort");
        abortButton.addActionListener(actionListener);
        add(abortButton);
        add(Box.createVerticalGlue());
    }

    /**
     * With the bar's default range of 0–100, p is a percentage; rint rounds half to even, so 42.5
     * shows as 42, and the bar's model keeps values within its range.
     */
    public void setProgress(double p)
    {
        progressBar.setValue((int) Math.rint(p));
    }

}
