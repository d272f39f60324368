package com.pellaren.wasa.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Dialog for selecting multiple antennas as active at once.
 *
 * This modifies the 'active' flag in the antennaList given.
 * Currently active antennas are shown checked.
 *
 */
@SuppressWarnings("serial")
public class AntennaChoiceDialog extends EscapeDialog
{

    private static final ResourceBundle bundle = WasaApp.getResources();

    private JLabel textLabel;

    private WasaData.AntennaList antennaList;

    private boolean confirmed = false;

    /** Save the active state of all antennas in the list on creation
     * of this dialog so that changes can be undone if canceled.
     */
    private TreeMap<Integer, Boolean> activeState;

    /**
     * Creates new form AntennaChoiceDialog
     * @param antennaList antenna list to display
     * @param text explaining text to show on top of the dialog
     */
    public AntennaChoiceDialog(Window parent, WasaData.AntennaList antennaList, String text)
    {
        // The dialog is modal, so setVisible(true) blocks until OK, Cancel or the window close
        // ends it.
        super(parent, true);
        this.antennaList = antennaList;
        // The snapshot is taken before any checkbox exists, so it holds the state from before the
        // user makes changes. The checkboxes write the active flags straight into the list, so
        // after Cancel the caller must call restoreActiveState.
        saveActiveState();
        initComponents();
        setLocationRelativeTo(parent);
        textLabel.setText(text);
        this.pack();
    }

    private void initComponents()
    {
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("AntennaChoiceDialog.title"));
        setModal(true);
        setResizable(false);
        JPanel p = new JPanel();
        getContentPane().add(p);
        p.setLayout(new BorderLayout(10, 10));
        JPanel p2 = new JPanel();
        textLabel = new JLabel();
        p2.add(textLabel);
        p.add(p2, BorderLayout.NORTH);

        p2 = new JPanel();
        p2.setLayout(new BoxLayout(p2, BoxLayout.PAGE_AXIS));
        ActionListener antennaCheckBoxActionListener = new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent evt)
            {
                try {
                    JCheckBox checkbox = (JCheckBox)evt.getSource();
                    // The checkbox name carries the antenna index as a decimal string, set when
                    // the checkbox is created. A name that does not parse is logged and ignored.
                    int ai = Integer.parseInt(checkbox.getName());
                    System.out.println("checkAntennaActionListener: setting antenna " + ai
                            + " active " + checkbox.isSelected());
                    antennaList.getAntenna(ai).setActive(checkbox.isSelected());
                } catch (NumberFormatException e) {
                    System.out.println("parseInt failed: " + e);
                }
            }
        };
        for (Integer boxedIndex : antennaList.getIndizes()) {
            int ai = boxedIndex;
            System.out.println("updateSelectAntennaMenu: adding Antenna " + ai);
            Antenna a = antennaList.get(ai);
            // The label shows the index from DataPanelController plus the model name without the
            // frequency.
            JCheckBox checkbox = new JCheckBox(DataPanelController.getAntennaIndexChar(ai)
                    + ": "
                    + a.getName());
            checkbox.setSelected(a.isActive());
            checkbox.setName(String.valueOf(ai));
            checkbox.addActionListener(antennaCheckBoxActionListener);
            p2.add(checkbox);
        }
        p.add(p2, BorderLayout.CENTER);

        p2 = new JPanel(new GridLayout(1, 2));
        p2.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JButton cancelButton = new JButton();
        cancelButton.setText(bundle.getString("Button.Cancel.text"));
        p2.add(cancelButton);
        JButton okButton = new JButton();
        okButton.setText(bundle.getString("Button.Ok.text"));
        p2.add(okButton);
        p.add(p2, BorderLayout.SOUTH);

        okButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                confirmed = true;
                // OK and Cancel only hide the dialog and do not dispose it, so the caller can
                // still read isConfirmed afterwards. Closing the window leaves confirmed
                // unchanged, which is false unless it was set earlier.
                setVisible(false);
            }
        });

        cancelButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                confirmed = false;
                setVisible(false);
            }
        });
    }

    /**
     * @return the confirmed
     */
    public boolean isConfirmed()
    {
        return confirmed;
    }

    /**
     * @param confirmed the confirmed to set
     */
    public void setConfirmed(boolean confirmed)
    {
        this.confirmed = confirmed;
    }

    /** Save the active state of all antennas in the list
     * so that changes can be undone if canceled.
     */
    private void saveActiveState()
    {
        // The snapshot is keyed by index. Restoring touches only the indices present when the
        // dialog was created.
        activeState = new TreeMap<Integer, Boolean>();
        for (Integer boxedIndex : antennaList.getIndizes()) {
            int ai = boxedIndex;
            activeState.put(ai, antennaList.get(ai).isActive());
        }
    }

    /** Restore the active state of all antennas in the list
     * as saved at creation.
     */
    public void restoreActiveState()
    {
        for (int ai : activeState.keySet()) {
            antennaList.get(ai).setActive(activeState.get(ai));
        }
    }

    /** Dump the current active state of all antennas in the list.
     */
    public void dumpActiveState()
    {
        for (Integer boxedIndex : antennaList.getIndizes()) {
            int ai = boxedIndex;
            System.out.println("activeState " + ai + ": " + antennaList.get(ai).isActive());
        }
    }
}
