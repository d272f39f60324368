package com.pellaren.wasa.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collections;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;

/**
 * Edits the transmitter part of an Antenna: transmit scheme, Tx/Rx cycle and power. Radio buttons
 * write into the Antenna at once, while the power field is only copied into it by getData.
 */
public class TransmitterEditor extends javax.swing.JPanel implements ActionListener, FocusListener {
    Component parent;
    private final ResourceBundle bundle = WasaApp.getResources();
    private Antenna data;
    private WasaGUIInterface globalChangeTrigger;
    //true: standalone panel with ok and cancel
    //false: part of another editor and therefore no ok/cancel
    private boolean standalone = true;
    //flag to show if the global trigger is running
    //used to filter events triggered by calculation of projected changes
    private boolean globalTriggerRunning = false;

    /**
     * Set by the OK and Cancel buttons. Callers read it through isConfirmed after the parent has
     * been hidden.
     */
    protected boolean confirmed;

    
    /** Creates new form TransmitterEditor */
    public TransmitterEditor(Component parent, boolean pstandalone) {
        // OK and Cancel hide this parent, so a standalone editor needs a non-null parent.
        this.parent = parent;
        this.standalone = pstandalone;
        initComponents();
        if(!pstandalone){
            //if this editor is contained in another edit panel
            //hide ok and cancel button and only show panel
            buttonOk.setVisible(false);
            buttonCancel.setVisible(false);
        }
        //add listener to all buttons of the group transmitSchemeButtons
        //so that different transmit schemes can be selected
        for (AbstractButton button : Collections.list(buttonGroupTransmitScheme.getElements())) {
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    //current selected radio button
                    Transmitter.TransmitScheme txScheme;
                    try{
                        //enum type is stored in command string
                        //convert command string back to enum
                        txScheme = Transmitter.TransmitScheme.valueOf(evt.getActionCommand());
                    } catch (IllegalArgumentException ex) {
                        //default to "all" if for some reason the string conversion fails
                        txScheme = Transmitter.TransmitScheme.all;
                    }
                    // data must have been given through setData before any button is clicked. The
                    // change goes straight into the Antenna, with no OK needed.
                    data.getTransmitter().setTransmitScheme(txScheme);
                    System.out.println("transmit scheme set to " + data.getTransmitter().getTransmitScheme().toString());
                    //set general modified flag
                    triggerGlobalTrigger();
                }
            });
        }
        //add listener for all radio buttons of transmit/receive cycle
        for (AbstractButton button : Collections.list(buttonGroupTxRxCycle.getElements())) {
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // The button name carries the cycle, not its text. Names "1" to "6" are set in
                    // initComponents, so "Tx4 - Rx2" stores 4. The name must stay a plain integer
                    // string for parseInt.
                    JRadioButton button = (JRadioButton)evt.getSource();
                    data.getTransmitter().setTxCycle(Integer.parseInt(button.getName()));
                    System.out.println("tx cycle set to " + data.getTransmitter().getTxCycle());
                    //set general modified flag
                    triggerGlobalTrigger();
                }
            });
        }
        //add listeners to the JDoublefield to react when changes have been entered
        if(!pstandalone) {
            txPowerField.addActionListener(this);
            txPowerField.addFocusListener(this);
        }
    }

    /**
     * Holds a single listener, and a second call replaces the first. A standalone editor may have
     * none; then triggerGlobalTrigger notifies nobody.
     */
    public void addListener(WasaGUIInterface pInterface) {
        globalChangeTrigger = pInterface;
    }


    //this method executes the global trigger
    //when globalTriggerRunning is set to true it filters all events
    //from the plausibility check. currently this breaks eventstacking
    //because it happens again for every calculation through a "warning"
    // TODO fix event stacking
    private void triggerGlobalTrigger() {
        // Only an embedded editor raises the flag, so only there does getData, if called during
        // the listener's recalculation, turn an empty power field into 0.
        if (!standalone){
            globalTriggerRunning = true;
        }
        if (globalChangeTrigger != null) {
            globalChangeTrigger.simpleGUIChanged();
        }
        // Cleared after the listener returns, so getData outside the callback passes the field
        // value through as it is.
        globalTriggerRunning = false;
    }



    /**
     * Copies the power field into the Antenna before returning it; scheme and cycle are already
     * there from the button listeners. Example: an empty field during an embedded recalculation
     * stores 0.0.
     */
    public Antenna getData() {
        //TODO: decide if initialisation with 0 value 
        //should be abandoned - printing "NULL" may be fine as well!
        if(globalTriggerRunning && txPowerField.getValue()==null) {
            data.getTransmitter().setPower(0.);
        } else {
            data.getTransmitter().setPower(txPowerField.getValue());
        }
        return data;
       
    }

    public void setData(Antenna newData) {
        // The Antenna is kept, not copied, so every later button click changes the caller's
        // object.
        this.data = newData;
        Transmitter tx = data.getTransmitter();

        //TODO: This initialization may be removed if SSB and Tx6 are really
        //considered as defaults; ATTENTION: TODO: improve the initialization!
        if (tx.getTransmitScheme() == null){
            tx.setTransmitScheme(Transmitter.TransmitScheme.SSB);
        }
        if (tx.getTxCycle() == null){
            tx.setTxCycle(6);
        }

        //update JdoubleField
        txPowerField.setValue(tx.getPower());
        // Runs after the defaults, so from this path it never sees a null scheme or cycle.
        refreshView();
    }

    /**
     * Selects the radio buttons that match the Transmitter. setSelected fires no ActionEvent, so
     * this neither writes back into data nor calls the global trigger. If no name matches, the
     * previous selection stays.
     */
    private void refreshView() {
        Transmitter tx = data.getTransmitter();
        if (tx == null) return;
        //first part handles Transmit Scheme
        if (tx.getTransmitScheme() != null) {
            // Button names equal the enum constant names exactly, including the lower-case "all",
            // so this string must be the constant name.
            String scheme = tx.getTransmitScheme().toString();
            //Loop through buttons and select the button if button name is equal to the scheme string
            for (AbstractButton button : Collections.list(buttonGroupTransmitScheme.getElements())) {
                if (button.getName().equals(scheme)) {
                    button.setSelected(true);
                }
            }
        }
        //following part handles Tx/Rx cycle
        if (tx.getTxCycle() != null) {
            // Cycle 6 becomes "6" and selects the button labelled "Tx6 - Rx0".
            String cycle = Integer.toString(tx.getTxCycle());
            //loop through tx/rx cycle buttons and select the button
            //if the button name equals this, feels ugly
            for (AbstractButton button : Collections.list(buttonGroupTxRxCycle.getElements())) {
                if (button.getName().equals(cycle)) {
                    button.setSelected(true);
                }
            }
        }
    }

    //methods called when "enter" hit in input field or the field loses focus
    //plausibility isn't checked at this point as the computation is triggered
    //for all fields when clicking the calc button
    public void actionPerformed(ActionEvent ae){
        triggerGlobalTrigger();
    }

    public void focusGained(FocusEvent e) {}
    public void focusLost(FocusEvent e) {
        triggerGlobalTrigger();
    }

    

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        buttonGroupTxRxCycle = new javax.swing.ButtonGroup();
        buttonGroupTransmitScheme = new javax.swing.ButtonGroup();
        txSchemePanel = new javax.swing.JPanel();
        transmitSchemeButtonCW = new javax.swing.JRadioButton();
        transmitSchemeButtonAM = new javax.swing.JRadioButton();
        transmitSchemeButtonTV = new javax.swing.JRadioButton();
        transmitSchemeButtonDTX = new javax.swing.JRadioButton();
        transmitSchemeButtonSSB = new javax.swing.JRadioButton();
        transmitSchemeButtonFM = new javax.swing.JRadioButton();
        transmitSchemeButtonGSM = new javax.swing.JRadioButton();
        transmitSchemeButtonAll = new javax.swing.JRadioButton();
        txCyclePanel = new javax.swing.JPanel();
        Tx6Rx0RadioButton = new javax.swing.JRadioButton();
        Tx4Rx2RadioButton = new javax.swing.JRadioButton();
        Tx2Rx4RadioButton = new javax.swing.JRadioButton();
        Tx5Rx1RadioButton = new javax.swing.JRadioButton();
        Tx3Rx3RadioButton = new javax.swing.JRadioButton();
        Tx1Rx5RadioButton = new javax.swing.JRadioButton();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        txPowerField = new com.pellaren.wasa.gui.JDoubleField(8, 1);
        buttonPanel = new javax.swing.JPanel();
        buttonOk = new javax.swing.JButton();
        buttonCancel = new javax.swing.JButton();

        setName("TransmitterEditor"); // NOI18N
        setLayout(new java.awt.GridBagLayout());

        txSchemePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("TransmitterEditor.TransmitScheme.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11))); // NOI18N
        txSchemePanel.setToolTipText(bundle.getString("TransmitterEditor.TransmitScheme.toolTipText")); // NOI18N
        // Two rows with the column count ignored: the eight scheme buttons fill 2 rows of 4 in add
        // order, CW AM TV DTX above SSB FM GSM all.
        txSchemePanel.setLayout(new java.awt.GridLayout(2, 1));

        buttonGroupTransmitScheme.add(transmitSchemeButtonCW);
        transmitSchemeButtonCW.setText("CW");
        transmitSchemeButtonCW.setToolTipText(bundle.getString("TransmitterEditor.TransmitScheme.CW.toolTipText")); // NOI18N
        // refreshView matches the name, not the text, against the enum name.
        transmitSchemeButtonCW.setName("CW"); // NOI18N
        txSchemePanel.add(transmitSchemeButtonCW);

        buttonGroupTransmitScheme.add(transmitSchemeButtonAM);
        transmitSchemeButtonAM.setText("AM");
        transmitSchemeButtonAM.setToolTipText(bundle.getString("TransmitterEditor.TransmitScheme.AM.toolTipText")); // NOI18N
        transmitSchemeButtonAM.setName("AM"); // NOI18N
        txSchemePanel.add(transmitSchemeButtonAM);

        buttonGroupTransmitScheme.add(transmitSchemeButtonTV);
        transmitSchemeButtonTV.setText("TV");
        transmitSchemeButtonTV.setToolTipText(bundle.getString("TransmitterEditor.TransmitScheme.TV.toolTipText")); // NOI18N
        transmitSchemeButtonTV.setName("TV"); // NOI18N
        txSchemePanel.add(transmitSchemeButtonTV);

        buttonGroupTransmitScheme.add(transmitSchemeButtonDTX);
        transmitSchemeButtonDTX.setText("DTX");
        transmitSchemeButtonDTX.setToolTipText(bundle.getString("TransmitterEditor.TransmitScheme.DTX.toolTipText")); // NOI18N
        transmitSchemeButtonDTX.setName("DTX"); // NOI18N
        txSchemePanel.add(transmitSchemeButtonDTX);

        buttonGroupTransmitScheme.add(transmitSchemeButtonSSB);
        transmitSchemeButtonSSB.setText("SSB");
        transmitSchemeButtonSSB.setToolTipText(bundle.getString("TransmitterEditor.TransmitScheme.SSB.toolTipText")); // NOI18N
        transmitSchemeButtonSSB.setName("SSB"); // NOI18N
        txSchemePanel.add(transmitSchemeButtonSSB);

        buttonGroupTransmitScheme.add(transmitSchemeButtonFM);
        transmitSchemeButtonFM.setText("FM");
        transmitSchemeButtonFM.setToolTipText(bundle.getString("TransmitterEditor.TransmitScheme.FM.toolTipText")); // NOI18N
        transmitSchemeButtonFM.setName("FM"); // NOI18N
        txSchemePanel.add(transmitSchemeButtonFM);

        buttonGroupTransmitScheme.add(transmitSchemeButtonGSM);
        transmitSchemeButtonGSM.setText("GSM");
        transmitSchemeButtonGSM.setToolTipText(bundle.getString("TransmitterEditor.TransmitScheme.GSM.toolTipText")); // NOI18N
        transmitSchemeButtonGSM.setName("GSM"); // NOI18N
        txSchemePanel.add(transmitSchemeButtonGSM);

        buttonGroupTransmitScheme.add(transmitSchemeButtonAll);
        transmitSchemeButtonAll.setText(bundle.getString("TransmitterEditor.TransmitScheme.all.text")); // NOI18N
        transmitSchemeButtonAll.setToolTipText(bundle.getString("TransmitterEditor.TransmitScheme.all.toolTipText")); // NOI18N
        // Lower case to equal TransmitScheme.all; only the visible text is translated.
        transmitSchemeButtonAll.setName("all"); // NOI18N
        txSchemePanel.add(transmitSchemeButtonAll);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(txSchemePanel, gridBagConstraints);

        txCyclePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("TransmitterEditor.TransmitReceiveCycle.title"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11))); // NOI18N
        txCyclePanel.setMinimumSize(new java.awt.Dimension(200, 73));
        txCyclePanel.setPreferredSize(new java.awt.Dimension(200, 73));
        // Two rows, columns as needed: six buttons give 2 rows of 3, so Tx6, Tx4, Tx2 sit above
        // Tx5, Tx3, Tx1.
        txCyclePanel.setLayout(new java.awt.GridLayout(2, 0));

        buttonGroupTxRxCycle.add(Tx6Rx0RadioButton);
        Tx6Rx0RadioButton.setText("Tx6 - Rx0");
        // The name is the cycle value parsed by the listener and compared by refreshView.
        Tx6Rx0RadioButton.setName("6"); // NOI18N
        txCyclePanel.add(Tx6Rx0RadioButton);

        buttonGroupTxRxCycle.add(Tx4Rx2RadioButton);
        Tx4Rx2RadioButton.setText("Tx4 - Rx2");
        Tx4Rx2RadioButton.setName("4"); // NOI18N
        txCyclePanel.add(Tx4Rx2RadioButton);

        buttonGroupTxRxCycle.add(Tx2Rx4RadioButton);
        Tx2Rx4RadioButton.setText("Tx2 - Rx4");
        Tx2Rx4RadioButton.setName("2"); // NOI18N
        txCyclePanel.add(Tx2Rx4RadioButton);

        buttonGroupTxRxCycle.add(Tx5Rx1RadioButton);
        Tx5Rx1RadioButton.setText("Tx5 - Rx1");
        Tx5Rx1RadioButton.setName("5"); // NOI18N
        txCyclePanel.add(Tx5Rx1RadioButton);

        buttonGroupTxRxCycle.add(Tx3Rx3RadioButton);
        Tx3Rx3RadioButton.setText("Tx3 - Rx3");
        Tx3Rx3RadioButton.setName("3"); // NOI18N
        txCyclePanel.add(Tx3Rx3RadioButton);

        buttonGroupTxRxCycle.add(Tx1Rx5RadioButton);
        Tx1Rx5RadioButton.setText("Tx1 - Rx5");
        Tx1Rx5RadioButton.setName("1"); // NOI18N
        txCyclePanel.add(Tx1Rx5RadioButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 47;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(txCyclePanel, gridBagConstraints);

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jPanel1.setLayout(new java.awt.GridBagLayout());

        jLabel1.setText(bundle.getString("WasaMainFrame.transmitterPowerLabel.text")); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        jPanel1.add(jLabel1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 40;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanel1.add(txPowerField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(jPanel1, gridBagConstraints);

        // The default GridLayout puts OK and Cancel in one row of equal cells.
        buttonPanel.setLayout(new java.awt.GridLayout());

        buttonOk.setText(bundle.getString("Button.Ok.text")); // NOI18N
        buttonOk.setMinimumSize(null);
        buttonOk.setPreferredSize(null);
        buttonOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonOkActionPerformed(evt);
            }
        });
        buttonPanel.add(buttonOk);

        buttonCancel.setText(bundle.getString("Button.Cancel.text")); // NOI18N
        buttonCancel.setMinimumSize(null);
        buttonCancel.setPreferredSize(null);
        buttonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonCancelActionPerformed(evt);
            }
        });
        buttonPanel.add(buttonCancel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(3, 3, 3, 3);
        add(buttonPanel, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }
    private void buttonOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonOkActionPerformed
        // Only flags and hides; the caller decides through isConfirmed what to do with data.
        this.setConfirmed(true);
        parent.setVisible(false);
    }//GEN-LAST:event_buttonOkActionPerformed

    private void buttonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonCancelActionPerformed
        // Cancel does not undo scheme or cycle clicks, since those were already written into data.
        this.setConfirmed(false);
        parent.setVisible(false);
    }//GEN-LAST:event_buttonCancelActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JRadioButton Tx1Rx5RadioButton;
    private javax.swing.JRadioButton Tx2Rx4RadioButton;
    private javax.swing.JRadioButton Tx3Rx3RadioButton;
    private javax.swing.JRadioButton Tx4Rx2RadioButton;
    private javax.swing.JRadioButton Tx5Rx1RadioButton;
    private javax.swing.JRadioButton Tx6Rx0RadioButton;
    private javax.swing.JButton buttonCancel;
    private javax.swing.ButtonGroup buttonGroupTransmitScheme;
    private javax.swing.ButtonGroup buttonGroupTxRxCycle;
    private javax.swing.JButton buttonOk;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JRadioButton transmitSchemeButtonAM;
    private javax.swing.JRadioButton transmitSchemeButtonAll;
    private javax.swing.JRadioButton transmitSchemeButtonCW;
    private javax.swing.JRadioButton transmitSchemeButtonDTX;
    private javax.swing.JRadioButton transmitSchemeButtonFM;
    private javax.swing.JRadioButton transmitSchemeButtonGSM;
    private javax.swing.JRadioButton transmitSchemeButtonSSB;
    private javax.swing.JRadioButton transmitSchemeButtonTV;
    private javax.swing.JPanel txCyclePanel;
    private com.pellaren.wasa.gui.JDoubleField txPowerField;
    private javax.swing.JPanel txSchemePanel;
    // End of variables declaration//GEN-END:variables

}
