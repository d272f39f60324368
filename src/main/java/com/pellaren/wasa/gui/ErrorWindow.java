package com.pellaren.wasa.gui;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ErrorWindow
{
    
    /**
     * Shows an error message dialog without a parent window.
     * @param errorMsg the error message to display
     */
    static public void show(String errorMsg)
    {
        // A fresh panel is not in any window, so the dialog has no real owner.
        JPanel pnl = new JPanel();
        JOptionPane.showMessageDialog(pnl, errorMsg);
    }

    /**
     * Creates a modal error window.
     *
     * @param parent the parent of the error window
     * @param errorMsg the error message to display
     */
    static public void show(JDialog parent, String errorMsg)
    {
        // JOptionPane.showMessageDialog is modal and returns only when the user dismisses it.
        JOptionPane.showMessageDialog(parent, errorMsg);
    }

    static public void show(JFrame parent, String errorMsg)
    {
        JOptionPane.showMessageDialog(parent, errorMsg);
    }

    static public void show(JPanel parent, String errorMsg)
    {
        JOptionPane.showMessageDialog(parent, errorMsg);
    }
}
