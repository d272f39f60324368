/*
 * A modal Swing dialog that shows one CableModel's frequency-to-attenuation pairs in a two-column
 * table and writes each finished cell edit straight back into that model. setCableModel must run
 * before the user edits anything, since the edit and delete handlers read the field it sets.
 * refreshTable rebuilds every row from the model and always adds one blank row at the end for new
 * pairs. After each change to the model the table is rebuilt, so table rows stay in the model's
 * ascending frequency order. The OK and Cancel buttons only hide the dialog and record the choice,
 * which the caller reads through isConfirmed.
 */
package com.pellaren.wasa.gui;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ResourceBundle;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class CableEditor extends EscapeDialog {
    private final ResourceBundle bundle = WasaApp.getResources();
    private CableModel cm;
    private DefaultTableModel tableModel;
    /**
     * Starts false and is set only by the two buttons and setConfirmed, so closing the window
     * without a button leaves whatever value it already had.
     */
    private boolean confirmed = false;

    /**
     * Creates new form CableEditor
     */
    public CableEditor(java.awt.Window parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // The cast holds because initComponents installs an anonymous DefaultTableModel subclass.
        tableModel = (DefaultTableModel) freqAttTable.getModel();
        ListSelectionModel listSelectionModel = freqAttTable.getSelectionModel();
        listSelectionModel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // do nothing while user is dragging mouse
                if (e.getValueIsAdjusting()) {
                    return;
                }
                // Deletion is allowed only for a selected row other than the last one, which is
                // always the blank entry row added by refreshTable.
                delAttButton.setEnabled(freqAttTable.getSelectedRowCount() > 0 && freqAttTable.getSelectedRow() < freqAttTable.getRowCount() - 1);
            }
        });
    }

    public CableModel getCableModel() {
        return cm;
    }

    /**
     * The model is kept by reference and edits change it in place, so a caller that wants Cancel
     * to discard edits has to pass a copy, for example one made with the copy constructor.
     */
    public void setCableModel(CableModel cm) {
        this.cm = cm;
        setTitle(cm.getName());
        refreshTable();
    }

    private void refreshTable() {
        // Rows are rebuilt from getFrequencies, which is ascending, so table row i is the i-th
        // smallest frequency; the edit handler relies on this index match.
        tableModel.setRowCount(0);
        for (double f : cm.getFrequencies()) {
            double att = cm.getFrequencyAttenuation(f);
            tableModel.addRow(new Object[]{f, att});
        }
        // add empty row for new data
        tableModel.addRow(new Object[]{null, null});
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        delAttButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        freqAttTable = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setLocationRelativeTo(null);
        setMinimumSize(new java.awt.Dimension(150, 100));
        // This runs after the super constructor, so the dialog ends up modal whatever modal
        // argument the constructor received.
        setModal(true);
        getContentPane().setLayout(new java.awt.BorderLayout(2, 2));

        jPanel1.setName("jPanel1"); // NOI18N

        okButton.setText(bundle.getString("Button.Ok.text")); // NOI18N
        okButton.setName("okButton"); // NOI18N
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        jPanel1.add(okButton);

        cancelButton.setText(bundle.getString("Button.Cancel.text")); // NOI18N
        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        jPanel1.add(cancelButton);

        delAttButton.setText(bundle.getString("CableEditor.Button.DelAtt.text")); // NOI18N
        delAttButton.setEnabled(false);
        delAttButton.setName("delAttButton"); // NOI18N
        delAttButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                delAttButtonActionPerformed(evt);
            }
        });
        jPanel1.add(delAttButton);

        getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

        jScrollPane1.setMinimumSize(new java.awt.Dimension(300, 250));
        jScrollPane1.setName("jScrollPane1"); // NOI18N
        jScrollPane1.setPreferredSize(new java.awt.Dimension(300, 400));

        // These ten blank rows appear only until setCableModel calls refreshTable; both columns
        // report Double, so the table's editor stores Double values and the casts in the handlers
        // hold.
        freqAttTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null},
                {null, null}
            },
            new String [] {
                "Frequency [MHz]", "Attenuation per 100m [dB]"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.Double.class, java.lang.Double.class
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }
        });
        freqAttTable.setMinimumSize(null);
        freqAttTable.setName("freqAttTable"); // NOI18N
        freqAttTable.setPreferredSize(null);
        freqAttTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        freqAttTable.getTableHeader().setReorderingAllowed(false);
        freqAttTable.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                freqAttTablePropertyChange(evt);
            }
        });
        jScrollPane1.setViewportView(freqAttTable);
        // The header texts come from the resource bundle and replace the literal column names
        // given to the model above.
        freqAttTable.getColumnModel().getColumn(0).setHeaderValue(bundle.getString("CableEditor.Table.Frequency.text")); // NOI18N
        freqAttTable.getColumnModel().getColumn(1).setHeaderValue(bundle.getString("CableEditor.Table.AttPer100m.text")); // NOI18N

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // The dialog is hidden rather than disposed, so the caller can still read isConfirmed and
        // getCableModel afterwards.
        confirmed = true;
        setVisible(false);
    }//GEN-LAST:event_okButtonActionPerformed

    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        confirmed = false;
        setVisible(false);
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * The handler runs for every JTable property change, but it acts only while a row is being
     * edited and both of that row's cells hold numbers. Example: with model {100→5, 200→8},
     * setting row 0's frequency to 150 removes 100 and puts 150→5. Setting it to 200 instead
     * removes 100, and put then overwrites 200's value with 5, leaving a single row.
     */
    private void freqAttTablePropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_freqAttTablePropertyChange
        JTable table = (JTable) evt.getSource();
        System.out.println("event: "+evt);
        int row = table.getEditingRow();
        // A row of -1 means no cell is being edited, so there is nothing to write back.
        if (row == -1) return;
        Double f = (Double) table.getValueAt(row, 0);
        Double a = (Double) table.getValueAt(row, 1);
        // A new pair in the blank row is stored only once both its frequency and its attenuation
        // are filled in.
        if (f == null || a == null) return;
        // A row of the model (not the blank last one) replaces its entry, whose frequency may
        // have been edited.
        if (row < cm.getFrequencies().size()) {
            cm.removeFrequencyAttenuation(cm.getFrequencies().get(row));
        }
        cm.setFrequencyAttenuation(f, a);
        // The rebuild re-sorts the rows and adds a fresh blank row after a new pair has used the
        // old one.
        refreshTable();
    }//GEN-LAST:event_freqAttTablePropertyChange

    private void delAttButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_delAttButtonActionPerformed
        int row = freqAttTable.getSelectedRow();
        // The button stays disabled on the blank row, but a null frequency is still skipped.
        Double f = (Double) freqAttTable.getValueAt(row, 0);
        if (f == null) return;
        cm.removeFrequencyAttenuation(f);
        refreshTable();
    }//GEN-LAST:event_delAttButtonActionPerformed

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton delAttButton;
    private javax.swing.JTable freqAttTable;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton okButton;
    // End of variables declaration//GEN-END:variables
}
