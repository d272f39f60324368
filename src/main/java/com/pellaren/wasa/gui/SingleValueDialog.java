/*
 * Shows a modal dialog with a label, one text field and Cancel/OK buttons, and reports whether the
 * user confirmed and what text the field held. The static ask methods build a dialog and block in
 * setVisible until a button, Enter or the window frame closes it. They then read the confirmed
 * flag and the stored value. OK and Cancel both copy the field text into value and hide the
 * dialog, but only OK sets confirmed. askDouble reuses one dialog and redisplays it after each
 * error until the text parses or the user cancels.
 */
package com.pellaren.wasa.gui;

import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class SingleValueDialog extends EscapeDialog {

    private static final ResourceBundle bundle = WasaApp.getResources();
    private JButton cancelButton;
    private JButton okButton;
    private JLabel valueLabel;
    private JTextField valueTextField;
    /**
     * Text copied from the field when OK or Cancel is pressed, or set through setValue; it does
     * not follow the field while the user types.
     */
    private String value;
    /**
     * Starts false and becomes true only through OK or Enter, so closing the window through its
     * frame reads as cancelled.
     */
    private boolean confirmed;

    /**
     * Components are built and packed before positioning, so setLocationRelativeTo centers the
     * dialog at its final size over parent.
     */
    public SingleValueDialog(Window parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
    }

    public SingleValueDialog(Window parent) {
        this(parent, true);
    }

    public SingleValueDialog(Window parent, String title) {
        this(parent);
        setLabel(title);
    }

    public SingleValueDialog(Window parent, String title, String value) {
        this(parent, title);
        setValue(value);
    }

    /**
     * Ask question and return the answer.
     *
     * @param parent parent window
     * @param title question/info
     * @param val default value
     * @return given value or <code>null</code> if cancelled
     */
    public static String ask(Window parent, String title, String val) {
        SingleValueDialog d = new SingleValueDialog(parent, title, val);
        d.setVisible(true);
        // Because initComponents forces modality, this line runs only after the dialog has been
        // hidden or disposed.
        if (d.isConfirmed())
            return d.getValue();
        else
            return null;
    }

    public static String ask(Window parent, String title) {
        // Call with null value
        return ask(parent, title, null);
    }

    /**
     * Ask for a double and return the value.
     * If the provided value cannot be interpreted as a number, an error
     * is shown and the dialog is displayed again.
     * If cancelled, return <code>null</code>.
     * 
     * @param parent
     * @param title
     * @param val
     * @return given value or <code>null</code> if cancelled
     */
    public static Double askDouble(Window parent, String title, Double val) {
        SingleValueDialog d = new SingleValueDialog(parent, title);
        // The default is shown in full. A decimal comma the user types is mapped to '.' by the
        // parse below.
        if (val != null)
            d.valueTextField.setText(val.toString());
        d.valueTextField.setInputVerifier(new InputVerifierDouble(d.okButton));
        while (true) {
            // closing the redisplayed dialog through its frame cancels, as it does the first time
            d.setConfirmed(false);
            d.setVisible(true);
            // For example, "12,5" becomes "12.5" and returns 12.5, while "abc" throws: the error
            // names "abc" and the loop shows the dialog again with that text still in the field.
            try {
                if (d.isConfirmed())
                    return Double.parseDouble(d.getValue().replace(',', '.'));
                else
                    return null;
            } catch (NumberFormatException e) {
                ErrorWindow.show(d, String.format(bundle.getString("SingleValueDialog.Error.NotANumber.text"), d.getValue()));
            }
        }
    }

    public static Double askDouble(Window parent, String title) {
        // Call with null value
        return askDouble(parent, title, null);
    }

    public String getValue() {
        return value;
    }

    /**
     * Keeps the stored value and the visible field in step, then repacks so the dialog fits the
     * new text.
     */
    public void setValue(String value) {
        this.value = value;
        valueTextField.setText(value);
        pack();
    }

    /**
     * Repacks because a longer label can widen the dialog.
     */
    public void setLabel(String labelText) {
        valueLabel.setText(labelText);
        pack();
    }

    private void initComponents() {
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("SingleValueDialog.title"));
        // Sets modality even when the constructor was given false, so setVisible(true) blocks the
        // caller until the dialog closes.
        setModal(true);
        setResizable(false);

        valueLabel = new JLabel();
        valueLabel.setText(null);

        valueTextField = new JTextField(15);
        cancelButton = new JButton();
        cancelButton.setText(bundle.getString("Button.Cancel.text"));
        okButton = new JButton();
        okButton.setText(bundle.getString("Button.Ok.text"));

        Container c = getContentPane();
        c.setLayout(new BoxLayout(c, BoxLayout.PAGE_AXIS));
        JPanel p = new JPanel();
        p.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        p.add(valueLabel);
        valueLabel.setAlignmentX(JLabel.CENTER_ALIGNMENT);
        c.add(p);
        p = new JPanel();
        p.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        p.add(Box.createHorizontalGlue());
        p.add(valueTextField);
        p.add(Box.createHorizontalGlue());
        c.add(p);
        p = new JPanel();
        p.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));

        JPanel buttonGrid = new JPanel(new GridLayout(1, 2));
        buttonGrid.add(cancelButton);
        buttonGrid.add(okButton);
        p.add(buttonGrid);
        c.add(p);

        ActionListener okActionListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                okActionPerformed(evt);
            }
        };

        ActionListener cancelActionListener = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelActionPerformed(evt);
            }
        };

        // Pressing Enter in the field fires the same listener as OK, so Enter also confirms.
        valueTextField.addActionListener(okActionListener);
        cancelButton.addActionListener(cancelActionListener);
        okButton.addActionListener(okActionListener);

        pack();
    }

    private void okActionPerformed(ActionEvent evt) {
        value = valueTextField.getText();
        confirmed = true;
        setVisible(false);
    }

    private void cancelActionPerformed(ActionEvent evt) {
        // The typed text is kept even on cancel, but the static ask methods ignore it because
        // confirmed is false.
        value = valueTextField.getText();
        confirmed = false;
        setVisible(false);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * askDouble clears the flag through this before each redisplay, because a rejected OK leaves
     * it true.
     */
    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }
}
