package com.pellaren.wasa.gui;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * A dialog that the Escape key closes. Escape acts like the window's close button, so the
 * default close operation decides whether the dialog is hidden or disposed; either way a modal
 * setVisible(true) returns. Subclasses can veto through askExitConfirmation.
 */
public class EscapeDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * A dialog without owner.
     */
    public EscapeDialog(boolean modal) {
        super((Frame) null, modal);
    }

    /**
     * A modeless dialog.
     */
    public EscapeDialog(Frame owner) {
        super(owner);
    }

    public EscapeDialog(Window owner, boolean modal) {
        super(owner, modal ? Dialog.DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS);
    }

    public EscapeDialog(Window owner, String title, boolean modal) {
        super(owner, title, modal ? Dialog.DEFAULT_MODALITY_TYPE : Dialog.ModalityType.MODELESS);
    }

    /**
     * Called by the JDialog constructor, so the Escape binding is in place for every dialog.
     */
    @Override
    protected JRootPane createRootPane() {
        JRootPane rootPane = super.createRootPane();
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escapeDialog");
        rootPane.getActionMap().put("escapeDialog", new AbstractAction() {

            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent evt) {
                if (askExitConfirmation()) {
                    dispatchEvent(new WindowEvent(EscapeDialog.this, WindowEvent.WINDOW_CLOSING));
                }
            }
        });
        return rootPane;
    }

    /**
     * Asked before Escape closes the dialog.
     *
     * @return true to let the dialog close, false to keep it open
     */
    protected boolean askExitConfirmation() {
        return true;
    }
}
