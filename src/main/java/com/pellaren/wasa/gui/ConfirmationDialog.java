/*
 * Modal question dialog with yes and no buttons and an optional cancel button. The constructor
 * builds and packs the components, centers the dialog on its parent, sets the message and shows or
 * hides cancel. The static helpers construct a dialog and call setVisible(true), which blocks
 * because the dialog is modal. Each button handler records a confirmed flag and a choice and then
 * hides the dialog. Hiding ends the block, so the helper can read the result. Closing the window
 * records cancel or no through askExitConfirmation.
 */
package com.pellaren.wasa.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A modal confirmation dialog offering yes, no and optionally cancel.
 */
public class ConfirmationDialog extends EscapeDialog
{
    /**
     * Field initializers run after the super call and before the constructor body, so the bundle
     * is ready when initComponents reads the button labels.
     */
    private final ResourceBundle bundle = WasaApp.getResources();

    public enum Choice
    {
        yes, no, cancel
    }

    /**
     * False, and choice null, until a button handler or askExitConfirmation sets them.
     */
    private boolean confirmed;
    private Choice choice;

    /**
     * Create a new confirmation dialog
     *
     * @param parent    parent window
     * @param text      main dialog message
     * @param canCancel whether the cancel button is shown
     */
    public ConfirmationDialog(java.awt.Window parent, String text, boolean canCancel)
    {
        super(parent, true);
        initComponents();
        // Comes after initComponents so that pack has already fixed the size that centering uses.
        setLocationRelativeTo(parent);
        textArea.setText(text);
        setCanCancel(canCancel);
    }

    public ConfirmationDialog(java.awt.Window parent, String text)
    {
        this(parent, text, false);
    }

    /**
     * Cancel stays hidden, and the result is true only when yes was pressed.
     */
    public static boolean askYesNo(java.awt.Window parent, String text)
    {
        ConfirmationDialog cd = new ConfirmationDialog(parent, text);
        cd.setVisible(true);
        return cd.isConfirmed();
    }

    public static Choice askYesNoCancel(java.awt.Window parent, String text)
    {
        ConfirmationDialog cd = new ConfirmationDialog(parent, text);
        // No repack follows, so the window keeps the size packed in initComponents with all three
        // buttons present.
        cd.setCanCancel(true);

        cd.setVisible(true);
        return cd.getChoice();
    }



    public boolean isConfirmed()
    {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed)
    {
        this.confirmed = confirmed;
    }

    public Choice getChoice()
    {
        return choice;
    }

    public void setChoice(Choice choice)
    {
        this.choice = choice;
    }

    /**
     * Changes visibility only; askExitConfirmation reads it to choose between cancel and no.
     */
    public void setCanCancel(boolean b)
    {
        cancelButton.setVisible(b);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        textArea = new JLabel();
        jPanel1 = new JPanel();
        noButton = new JButton();
        yesButton = new JButton();
        cancelButton = new JButton();

        // Must run before pack.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Confirm...");
        setModal(true);
        setResizable(false);
        getContentPane().setLayout(new GridBagLayout());

        // The label's size ignores its text; with the padding below, the layout gives it at least
        // 34 + 200 by 14 + 50, that is 234 by 64 pixels.
        textArea.setMaximumSize(new java.awt.Dimension(34, 14));
        textArea.setMinimumSize(new java.awt.Dimension(34, 14));
        textArea.setName("textArea");
        textArea.setPreferredSize(new java.awt.Dimension(34, 14));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 200;
        gridBagConstraints.ipady = 50;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        getContentPane().add(textArea, gridBagConstraints);

        jPanel1.setName("jPanel1");
        jPanel1.setLayout(new GridBagLayout());

        noButton.setText(bundle.getString("ConfirmationDialog.No.text"));
        noButton.setName("noButton");
        noButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                noButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        // Columns set the order rather than the add calls: yes is in column 0, cancel in 1 and no
        // in 2, so a hidden cancel leaves yes and no.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 18, 0, 2);
        jPanel1.add(noButton, gridBagConstraints);

        yesButton.setText(bundle.getString("ConfirmationDialog.Yes.text"));
        yesButton.setName("yesButton");
        yesButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                yesButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 16;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 22, 0, 0);
        jPanel1.add(yesButton, gridBagConstraints);

        cancelButton.setText(bundle.getString("ConfirmationDialog.Cancel.text"));
        cancelButton.setName("cancelButton");
        cancelButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                cancelButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 18, 0, 0);
        jPanel1.add(cancelButton, gridBagConstraints);

        // Row 1 places the button panel below the message.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 12;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(11, 10, 11, 10);
        getContentPane().add(jPanel1, gridBagConstraints);

        pack();
    }

    private void noButtonActionPerformed(ActionEvent evt)
    {
        // The dialog is hidden, not disposed, so the result stays readable after setVisible
        // returns.
        setConfirmed(false);
        setChoice(Choice.no);
        setVisible(false);
    }

    private void yesButtonActionPerformed(ActionEvent evt)
    {
        setConfirmed(true);
        setChoice(Choice.yes);
        setVisible(false);
    }

    private void cancelButtonActionPerformed(ActionEvent evt)
    {
        setConfirmed(false);
        setChoice(Choice.cancel);
        setVisible(false);
    }

    @Override
    protected boolean askExitConfirmation()
    {
        // Closing counts as cancel when cancel is offered and as no otherwise, and is never
        // confirmed; the method always returns true.
        setChoice(cancelButton.isVisible() ? Choice.cancel : Choice.no);
        setConfirmed(false);
        return true;
    }


    /**
     * Assigned only in initComponents, which the constructor calls before anything reads them.
     */
    private JButton cancelButton;
    private JPanel jPanel1;
    private JButton noButton;
    private JLabel textArea;
    private JButton yesButton;

}
