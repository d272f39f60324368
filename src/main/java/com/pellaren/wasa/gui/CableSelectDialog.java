/*
 * Provides a Swing panel for choosing a cable model for an antenna's cable, editing that cable's
 * length and extra attenuation, and showing the derived cable and total attenuation. setData binds
 * an Antenna and its cable, fills the list from the shared CableModelList and computes the view.
 * List selection, length edits and extra-attenuation edits each write straight into that cable and
 * then recompute the view through refreshView. In standalone mode the panel also edits the model
 * list itself (add, delete, edit, per-100 m attenuation, load, save), tracks unsaved list changes
 * and asks before load or exit; OK and Cancel set a confirmed flag and hide the parent window. In
 * embedded mode those controls are hidden and each cable edit is reported to a WasaGUIInterface
 * listener instead.
 */
package com.pellaren.wasa.gui;

import com.pellaren.wasa.core.GUIGlue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * setData must be called before the panel handles any list or field event, because every handler
 * dereferences data or cable without a null check.
 */
public class CableSelectDialog extends javax.swing.JPanel {

    /**
     * Window that OK and Cancel hide, and the owner passed to every dialog this panel opens.
     */
    Window parent;
    private final ResourceBundle bundle = WasaApp.getResources();
    /**
     * Set only by the OK and Cancel handlers (or setConfirmed), so a caller reads it after the
     * parent window has been hidden.
     */
    private boolean confirmed;
    /**
     * The antenna whose cable is edited; the handlers reach the cable either through this object
     * or through the cable field.
     */
    private Antenna data;
    /**
     * Captured from data in setData; the attenuation click handler and editCable use this
     * reference, the other handlers use data.getCable().
     */
    private Cable cable;
    /**
     * Becomes true after any add, delete, edit or per-100 m attenuation change to the shared model
     * list, and false only after a successful save; length and extra-attenuation edits change the
     * antenna's cable, not the list, so they leave it untouched.
     */
    private boolean unsavedChanges;
    /**
     * True while refreshCableList rebuilds the list, so that the selection events caused by
     * clearing and reselecting are ignored by cableJListValueChanged.
     */
    private boolean isRefreshingCables = false;
    private WasaGUIInterface globalChangeTrigger;
    /**
     * Chooses between standalone use (own buttons, list editing) and embedded use (buttons hidden,
     * changes reported to globalChangeTrigger).
     */
    private boolean standalone = true;
    /**
     * Shared singleton, so list edits made here are seen by every other user of
     * CableModelList.getInstance().
     */
    private CableModelList cableModelList = CableModelList.getInstance();
    /**
     * Holds the cable model names as plain Strings; selection is matched against the cable's model
     * name by equals.
     */
    private DefaultListModel cableJListModel = new DefaultListModel();
    GUIGlue glue;

    /**
     * Creates new form CableSelectDialog
     */
    public CableSelectDialog(Window parent, boolean standalone, GUIGlue glue) {
        this.parent = parent;
        this.standalone = standalone;
        initComponents();

        // The four attenuation fields show one decimal; the length field keeps its own default
        // precision, while refreshView writes it with two decimals.
        cableAttenuation100mTextField.setPrecision(1);
        cableAttenuationTextField.setPrecision(1);
        extraAttenuationTextField.setPrecision(1);
        totalAttenuationTextField.setPrecision(1);

        // Embedded mode hides all list-editing and dialog buttons and adds no click listener, so
        // the per-100 m value cannot be edited there.
        if (!standalone) {
            buttonOk.setVisible(false);
            buttonCancel.setVisible(false);
            deleteCableButton.setVisible(false);
            addCableButton.setVisible(false);
            editCableButton.setVisible(false);
            loadButton.setVisible(false);
            saveButton.setVisible(false);
        } else {
            // The per-100 m field is non-editable, so a mouse click is the only way to enter a
            // value for it, and only in standalone mode.
            cableAttenuation100mTextField.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent evt) {
                    cableAttenuation100mTextFieldMouseClicked(evt);
                }
            });
        }
        
        // Set after initComponents, which creates the JList with its own default model.
        cableJList.setModel(cableJListModel);
        
        // Must be set before setData runs, since refreshView asks glue for the per-100 m
        // attenuation.
        this.glue = glue;        
        
    }

    public Antenna getData() {
        return data;
    }

    /**
     * Requires data.getCable() to be non-null, because its model name is read straight away; the
     * list is rebuilt before the view so that refreshView sees the restored selection.
     */
    public void setData(Antenna data) {
        this.data = data;
        this.cable = data.getCable();
        
        System.out.println("CableSelectDialog.setData: cable " + cable.getModelName());
              
        // For newly added cables, take the frequency from the antenna
        if (cable.getFrequency()== null && data.getFrequency() != null) {
            cable.setFrequency(data.getFrequency());
        }
        
        refreshCableList();
        refreshView();
    }

    /**
     * Clears and refills the list from cableModelList, then reselects the cable's current model
     * name; with the guard flag set, none of these selection changes reach cableJListValueChanged,
     * so the cable's model name is not overwritten by the transient empty selection. If the name
     * is no longer in the list, JList.setSelectedValue leaves nothing selected.
     */
    private void refreshCableList() {
        isRefreshingCables = true;
        cableJListModel.removeAllElements();
        for (String cableName : cableModelList.getCableList()) {
            cableJListModel.addElement(cableName);
        }
        // With a null name the previous selection was already cleared by removeAllElements, so
        // nothing is selected.
        if (cable.getModelName() != null)
            cableJList.setSelectedValue(cable.getModelName(), true);
        isRefreshingCables = false;
    }

    /**
     * A null length or extra attenuation counts as 0. Example: length 25 m, 20.0 dB/100 m and
     * extra 1.5 dB give cable 20.0 × 25 / 100 = 5.0 dB and total 6.5 dB. If glue returns null, the
     * cable field stays blank and the total equals the extra attenuation, here 1.5 dB. With no
     * list selection all three attenuation fields are blank.
     */
    private void refreshView() {
        double length = (cable.getLength() == null ? 0 : cable.getLength());
        // A null Locale makes String.format apply no localization, so the decimal separator is
        // always a point regardless of the user's locale.
        cableLengthTextField.setText(String.format((Locale) null, "%.2f", length));

        double extraAtt = (cable.getExtraAttenuation()== null ? 0 : cable.getExtraAttenuation());
        extraAttenuationTextField.setText(String.format((Locale) null, "%.1f", extraAtt));

        Double cableAttPer100m = null, cableAtt = null, totalAtt = null;
        // The per-100 m value is only looked up and the field enabled when a model is selected.
        if (!cableJList.isSelectionEmpty()) {
            cableAttenuation100mTextField.setEnabled(true);
            cableAttPer100m = glue.cableAttenuation100m(data,cable);
            if (cableAttPer100m != null) {
                cableAtt = cableAttPer100m * length / 100;
                totalAtt = cableAtt + extraAtt;
            } else {
                // not to show the attenuation from unknown cable, only show additional attenuation
                // as this allows to enter only additional attenuation for cables without known attenuation
                totalAtt = extraAtt;
            }
            // A known per-100 m value gets a 2-pixel border, an unknown one a 1-pixel border.
            cableAttenuation100mTextField.setBorder(new javax.swing.border.LineBorder(Color.LIGHT_GRAY,
                    cableAttPer100m == null ? 1 : 2));
        } else {
            cableAttenuation100mTextField.setEnabled(false);
        }

        // Passing null as text empties the field rather than showing a number.
        cableAttenuation100mTextField.setText(cableAttPer100m == null ?
                null : String.format((Locale) null, "%.1f", cableAttPer100m));
        cableAttenuationTextField.setText(cableAtt == null ?
                null : String.format((Locale) null, "%.1f", cableAtt));
        totalAttenuationTextField.setText(totalAtt == null ?
                null : String.format((Locale) null, "%.1f", totalAtt));
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }
    
    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void addListener(WasaGUIInterface listener) {
        globalChangeTrigger = listener;
    }
    
    /**
     * In embedded mode addListener must have been called before any edit, since the trigger is
     * dereferenced here without a null check; in standalone mode nothing is reported.
     */
    private void dataSimpleGuiChanged()
    {
        if (!standalone)
            globalChangeTrigger.simpleGUIChanged();
    }    

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        cableListPanel = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        cableJList = new javax.swing.JList();
        deleteCableButton = new javax.swing.JButton();
        addCableButton = new javax.swing.JButton();
        editCableButton = new javax.swing.JButton();
        cableDataPanel = new javax.swing.JPanel();
        cableAttenuationLabel = new javax.swing.JLabel();
        cableLengthTextField = new com.pellaren.wasa.gui.JDoubleField();
        totalAttenuationLabel = new javax.swing.JLabel();
        extraAttenuationTextField = new com.pellaren.wasa.gui.JDoubleField();
        extraAttenuationLabel = new javax.swing.JLabel();
        cableAttenuationTextField = new com.pellaren.wasa.gui.JDoubleField();
        cableLengthLabel = new javax.swing.JLabel();
        totalAttenuationTextField = new com.pellaren.wasa.gui.JDoubleField();
        cableAttenuation100mLabel = new javax.swing.JLabel();
        cableAttenuation100mTextField = new com.pellaren.wasa.gui.JDoubleField();
        jPanel1 = new javax.swing.JPanel();
        saveButton = new javax.swing.JButton();
        loadButton = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        buttonOk = new javax.swing.JButton();
        buttonCancel = new javax.swing.JButton();

        cableListPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("CableEditor.Cable.text"))); // NOI18N
        cableListPanel.setMaximumSize(new java.awt.Dimension(170, 32767));
        cableListPanel.setName(""); // NOI18N

        // Single selection is required because cableJListValueChanged reads only getSelectedValue.
        cableJList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        cableJList.setMaximumSize(new java.awt.Dimension(170, 300));
        cableJList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                cableJListValueChanged(evt);
            }
        });
        jScrollPane2.setViewportView(cableJList);

        deleteCableButton.setText(bundle.getString("CableEditor.Button.DeleteCable.text")); // NOI18N
        // Delete and Edit start disabled and are enabled by cableJListValueChanged once a model is
        // selected.
        deleteCableButton.setEnabled(false);
        deleteCableButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteCableButtonActionPerformed(evt);
            }
        });

        addCableButton.setText(bundle.getString("CableEditor.Button.AddCable.text")); // NOI18N
        addCableButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addCableButtonActionPerformed(evt);
            }
        });

        editCableButton.setText(bundle.getString("CableEditor.Button.EditCable.text")); // NOI18N
        editCableButton.setEnabled(false);
        editCableButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editCableButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout cableListPanelLayout = new javax.swing.GroupLayout(cableListPanel);
        cableListPanel.setLayout(cableListPanelLayout);
        cableListPanelLayout.setHorizontalGroup(
            cableListPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE)
            .addGroup(cableListPanelLayout.createSequentialGroup()
                .addGroup(cableListPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(editCableButton, javax.swing.GroupLayout.DEFAULT_SIZE, 164, Short.MAX_VALUE)
                    .addComponent(addCableButton, javax.swing.GroupLayout.DEFAULT_SIZE, 164, Short.MAX_VALUE)
                    .addComponent(deleteCableButton, javax.swing.GroupLayout.DEFAULT_SIZE, 164, Short.MAX_VALUE))
                .addContainerGap())
        );
        cableListPanelLayout.setVerticalGroup(
            cableListPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, cableListPanelLayout.createSequentialGroup()
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 141, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(deleteCableButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(addCableButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(editCableButton))
        );

        cableAttenuationLabel.setText(bundle.getString("CableEditor.CableAttenuation.text")); // NOI18N

        cableLengthTextField.setBorder(javax.swing.BorderFactory.createLineBorder(Color.lightGray));
        cableLengthTextField.setPreferredSize(new java.awt.Dimension(60, 20));
        // Enter and focus loss both commit the length through cableLengthChanged, so a value typed
        // and then tabbed away from is not lost.
        cableLengthTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cableLengthTextFieldActionPerformed(evt);
            }
        });
        cableLengthTextField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                cableLengthTextFieldFocusLost(evt);
            }
        });

        totalAttenuationLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        totalAttenuationLabel.setText(bundle.getString("CableEditor.TotalAttenuation.text")); // NOI18N

        extraAttenuationTextField.setBorder(javax.swing.BorderFactory.createLineBorder(Color.lightGray));
        extraAttenuationTextField.setPreferredSize(new java.awt.Dimension(60, 20));
        // As with the length, Enter and focus loss both commit through extraAttenuationChanged.
        extraAttenuationTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                extraAttenuationTextFieldActionPerformed(evt);
            }
        });
        extraAttenuationTextField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                extraAttenuationTextFieldFocusLost(evt);
            }
        });

        extraAttenuationLabel.setText(bundle.getString("CableEditor.AdditionalAttenuation.text")); // NOI18N

        cableAttenuationTextField.setBorder(javax.swing.BorderFactory.createLineBorder(Color.lightGray));
        // Cable and total attenuation are computed by refreshView, so their fields are neither
        // editable nor enabled.
        cableAttenuationTextField.setEditable(false);
        cableAttenuationTextField.setEnabled(false);
        cableAttenuationTextField.setPreferredSize(new java.awt.Dimension(60, 20));

        cableLengthLabel.setText(bundle.getString("CableEditor.CableLength.text")); // NOI18N

        totalAttenuationTextField.setEditable(false);
        totalAttenuationTextField.setEnabled(false);
        totalAttenuationTextField.setPreferredSize(new java.awt.Dimension(60, 20));

        cableAttenuation100mLabel.setText(bundle.getString("CableEditor.AttenuationPer100m.text")); // NOI18N

        cableAttenuation100mTextField.setBorder(javax.swing.BorderFactory.createLineBorder(Color.lightGray));
        // Enabled by refreshView only while a model is selected; edited through the click handler,
        // not by typing.
        cableAttenuation100mTextField.setEditable(false);
        cableAttenuation100mTextField.setEnabled(false);
        cableAttenuation100mTextField.setPreferredSize(new java.awt.Dimension(60, 20));

        javax.swing.GroupLayout cableDataPanelLayout = new javax.swing.GroupLayout(cableDataPanel);
        cableDataPanel.setLayout(cableDataPanelLayout);
        cableDataPanelLayout.setHorizontalGroup(
            cableDataPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(cableDataPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(cableDataPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(cableAttenuation100mLabel)
                    .addComponent(cableLengthLabel)
                    .addComponent(cableAttenuationLabel)
                    .addComponent(extraAttenuationLabel)
                    .addComponent(totalAttenuationLabel))
                .addGap(10, 10, 10)
                .addGroup(cableDataPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(totalAttenuationTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE)
                    .addComponent(extraAttenuationTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE)
                    .addComponent(cableAttenuationTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE)
                    .addComponent(cableLengthTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE)
                    .addComponent(cableAttenuation100mTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE))
                .addContainerGap())
        );
        cableDataPanelLayout.setVerticalGroup(
            cableDataPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(cableDataPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(cableDataPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cableAttenuation100mTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(cableAttenuation100mLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(cableDataPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cableLengthTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(cableLengthLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(cableDataPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cableAttenuationTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(cableAttenuationLabel))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(cableDataPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(extraAttenuationTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(extraAttenuationLabel))
                .addGap(18, 18, 18)
                .addGroup(cableDataPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(totalAttenuationTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(totalAttenuationLabel))
                .addContainerGap(108, Short.MAX_VALUE))
        );

        saveButton.setText(bundle.getString("Button.Save.text")); // NOI18N
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });
        jPanel1.add(saveButton);

        loadButton.setText(bundle.getString("Button.Load.text")); // NOI18N
        loadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loadButtonActionPerformed(evt);
            }
        });
        jPanel1.add(loadButton);

        buttonOk.setText(bundle.getString("Button.Ok.text")); // NOI18N
        buttonOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonOkActionPerformed(evt);
            }
        });
        jPanel2.add(buttonOk);

        buttonCancel.setText(bundle.getString("Button.Cancel.text")); // NOI18N
        buttonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                buttonCancelActionPerformed(evt);
            }
        });
        jPanel2.add(buttonCancel);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(cableListPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(cableDataPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, 425, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(cableListPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(cableDataPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

/**
 * Edits to length, extra attenuation and model selection were already written into the antenna's
 * cable, so Cancel leaves them in place and only records confirmed as false; it aborts only if the
 * user cancels the save prompt.
 */
private void buttonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonCancelActionPerformed

    if (!askExitConfirmation())
        return;
    setConfirmed(false);
    parent.setVisible(false);
}//GEN-LAST:event_buttonCancelActionPerformed

/**
 * Hides the parent rather than disposing it, so the caller can still read isConfirmed and getData
 * afterwards.
 */
private void buttonOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_buttonOkActionPerformed
    
    System.out.println("confirmed cable " + data.getCable());

    if (!askExitConfirmation())
        return;
    setConfirmed(true);
    parent.setVisible(false);
}//GEN-LAST:event_buttonOkActionPerformed

/**
 * Skips intermediate drag events and events caused by refreshCableList. A cleared selection stores
 * a null model name, disables Delete and Edit, and the refreshed view shows blank attenuation
 * fields.
 */
private void cableJListValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_cableJListValueChanged
    if (evt.getValueIsAdjusting() || isRefreshingCables)
        return;
    Object val = cableJList.getSelectedValue();
    System.out.println("cableJListValueChanged to " + val);
    data.getCable().setModelName(val == null ? null : val.toString());
    dataSimpleGuiChanged();
    deleteCableButton.setEnabled(val != null);
    editCableButton.setEnabled(val != null);
    refreshView();
}//GEN-LAST:event_cableJListValueChanged

/**
 * Stores the field's value into the cable first so refreshView recomputes with it, then reports
 * the change in embedded mode; refreshView treats a null length as 0.
 */
private void cableLengthChanged() {
    data.getCable().setLength(cableLengthTextField.getValue());
    refreshView();
    dataSimpleGuiChanged();
}

private void cableLengthTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cableLengthTextFieldActionPerformed
    cableLengthChanged();
}//GEN-LAST:event_cableLengthTextFieldActionPerformed

private void cableLengthTextFieldFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_cableLengthTextFieldFocusLost
    cableLengthChanged();
}//GEN-LAST:event_cableLengthTextFieldFocusLost

/**
 * Same order as cableLengthChanged: store, recompute, then notify.
 */
private void extraAttenuationChanged() {
    data.getCable().setExtraAttenuation(extraAttenuationTextField.getValue());
    refreshView();
    dataSimpleGuiChanged();
}

private void extraAttenuationTextFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_extraAttenuationTextFieldActionPerformed
    extraAttenuationChanged();
}//GEN-LAST:event_extraAttenuationTextFieldActionPerformed

private void extraAttenuationTextFieldFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_extraAttenuationTextFieldFocusLost
    extraAttenuationChanged();
}//GEN-LAST:event_extraAttenuationTextFieldFocusLost

/**
 * With unsaved list changes, Cancel aborts the load and Yes saves first; the save's outcome is not
 * checked, so the load continues even if that save dialog was dismissed.
 */
private void loadButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_loadButtonActionPerformed

    if (unsavedChanges) {
        ConfirmationDialog.Choice choice = ConfirmationDialog.askYesNoCancel(
            parent, bundle.getString("CableEditor.AskSaveChanges.text"));
        if (choice == ConfirmationDialog.Choice.cancel) {
            return;
        } else if (choice == ConfirmationDialog.Choice.yes) {
            saveCables();
        }
    }

    // cable file Dialog
    JFileChooser fc = new JFileChooser(MainFrame.getWorkingDirectory());

    int returnVal = fc.showOpenDialog(this);
    // The working directory is updated even when the dialog is cancelled, so the next chooser
    // opens where the user last browsed.
    MainFrame.setWorkingDirectory(fc.getCurrentDirectory());

    if (returnVal == JFileChooser.APPROVE_OPTION) {
        File filename = fc.getSelectedFile();
        try {
            // Only FileNotFoundException is caught here; after a successful load the list is
            // rebuilt and the cable's model name reselected if it is still present.
            cableModelList.loadFile(filename);
            // cableModels changed, redraw
            refreshCableList();
            refreshView();
        } catch (FileNotFoundException e) {
            JOptionPane.showMessageDialog(parent, e.toString(), "", JOptionPane.ERROR_MESSAGE);
        }
    } else {
        System.out.println("antenna file load cancelled");
    }
}//GEN-LAST:event_loadButtonActionPerformed

private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
    saveCables();
}//GEN-LAST:event_saveButtonActionPerformed

/**
 * Shared by the Save button and the save prompts in load and exit; unsavedChanges is cleared only
 * when saveFile returns without an exception.
 */
private void saveCables() {
    // cable file Dialog
    JFileChooser fc = new JFileChooser(MainFrame.getWorkingDirectory());
    // Adds an XML filter to the chooser; the file name chosen is used as given.
    fc.addChoosableFileFilter(new WasaFileFilter(
            bundle.getString("WasaFileFilter.Description.text"), "xml"));

    int returnVal = fc.showSaveDialog(this);
    MainFrame.setWorkingDirectory(fc.getCurrentDirectory());

    if (returnVal == JFileChooser.APPROVE_OPTION) {
        File filename = fc.getSelectedFile();
        try {
            cableModelList.saveFile(filename);
            unsavedChanges = false;
        } catch (FileNotFoundException e) {
            JOptionPane.showMessageDialog(parent, e.toString(), "", JOptionPane.ERROR_MESSAGE);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(parent, e.toString(), "", JOptionPane.ERROR_MESSAGE);
        }
    } else {
        System.out.println("cable file save cancelled");
    }
}

/**
 * A null answer from the name dialog means cancel and changes nothing. Otherwise refreshCableList
 * restores the old selection silently, and the following setSelectedValue, outside the guard,
 * fires cableJListValueChanged, which assigns the new name to the antenna's cable and enables
 * Delete and Edit.
 */
private void addCableButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addCableButtonActionPerformed
    String name = SingleValueDialog.ask(parent, bundle.getString("CableEditor.EnterCableName.text"));
    if (name != null) {
        cableModelList.addCableModel(new CableModel(name));
        refreshCableList();
        cableJList.setSelectedValue(name, true);
        unsavedChanges = true;
    }
}//GEN-LAST:event_addCableButtonActionPerformed

/**
 * Deletes the model named by the cable, which is the selected one since the button is enabled only
 * with a selection. The cable keeps that name because refreshCableList suppresses the selection
 * handler, and the buttons follow whatever selection remains after the rebuild.
 */
private void deleteCableButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteCableButtonActionPerformed
    String name = data.getCable().getModelName();

    if (ConfirmationDialog.askYesNo(parent,
        String.format(bundle.getString("CableEditor.DeleteCableConfirm.text"), name))) {
        cableModelList.removeCableModel(name);
        refreshCableList();
        deleteCableButton.setEnabled(!cableJList.isSelectionEmpty());
        editCableButton.setEnabled(!cableJList.isSelectionEmpty());
        refreshView();
        unsavedChanges = true;
    }
}//GEN-LAST:event_deleteCableButtonActionPerformed

/**
 * Needs both a cable and its model; without a known frequency the user is first asked for one, and
 * cancelling that prompt leaves everything unchanged. The attenuation prompt starts with the
 * cable's current per-100 m value, and the answer is stored in the model at the cable's frequency,
 * e.g. 20.0 dB at the frequency shown in the prompt.
 */
private void cableAttenuation100mTextFieldMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_cableAttenuation100mTextFieldMouseClicked
    if (cable == null || cable.getModel() == null) {
        System.out.println("cableAttenuation100mTextFieldMouseClicked: no cable selected");
        return;
    }
    
    String cableName = cable.getModelName();
    if (cable.getFrequency()== null) {
        Double f = SingleValueDialog.askDouble(parent, cableName + ": " +
                bundle.getString("CableEditor.EnterFrequency.text"));
        if (f == null)
            return;
        // The frequency is stored on the cable before the attenuation is asked, so it is kept even
        // if the next prompt is cancelled.
        cable.setFrequency(f);
    }
    
    Double att = SingleValueDialog.askDouble(parent, cableName + ": " +
        bundle.getString("CableEditor.AttenuationPer100mAt.text") +
            " " + cable.getFrequency() + " MHz [dB]", cable.getAttenuationPer100m());
    if (att != null) {
        cable.getModel().setFrequencyAttenuation(cable.getFrequency(), 
                att);
        refreshView();
        unsavedChanges = true;
    }
}//GEN-LAST:event_cableAttenuation100mTextFieldMouseClicked

/**
 * The editor is modal, so setVisible blocks until it closes. It works on a new CableModel built
 * from the current one, and only a confirmed result is added back to the shared list; cancelling
 * changes neither the list nor unsavedChanges.
 */
private void editCableButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_editCableButtonActionPerformed
    CableEditor ce = new CableEditor(parent, true);
    ce.setLocationRelativeTo((Component) evt.getSource());
    ce.setCableModel(new CableModel(cable.getModel()));
    ce.setVisible(true);

    if (ce.isConfirmed()) {
        cableModelList.addCableModel(ce.getCableModel());
        refreshView();
        unsavedChanges = true;
    }
}//GEN-LAST:event_editCableButtonActionPerformed

    /**
     * Returns false only when the user picks Cancel at the save prompt. Yes runs saveCables and
     * returns true whatever its outcome; No returns true and leaves unsavedChanges set.
     */
    protected boolean askExitConfirmation() {
        
        System.out.println("CableEditor.askExitConfirmation");

        if (unsavedChanges) {
            ConfirmationDialog.Choice choice = ConfirmationDialog.askYesNoCancel(
                    parent, bundle.getString("CableEditor.AskSaveChanges.text"));
            if (choice == ConfirmationDialog.Choice.cancel) {
                return false;
            } else if (choice == ConfirmationDialog.Choice.yes) {
                saveCables();
            }
        }
        return true;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addCableButton;
    private javax.swing.JButton buttonCancel;
    private javax.swing.JButton buttonOk;
    private javax.swing.JLabel cableAttenuation100mLabel;
    /**
     * Made clickable in the constructor only in standalone mode.
     */
    private com.pellaren.wasa.gui.JDoubleField cableAttenuation100mTextField;
    private javax.swing.JLabel cableAttenuationLabel;
    private com.pellaren.wasa.gui.JDoubleField cableAttenuationTextField;
    private javax.swing.JPanel cableDataPanel;
    /**
     * Its model is replaced in the constructor by cableJListModel.
     */
    private javax.swing.JList cableJList;
    private javax.swing.JLabel cableLengthLabel;
    private com.pellaren.wasa.gui.JDoubleField cableLengthTextField;
    private javax.swing.JPanel cableListPanel;
    private javax.swing.JButton deleteCableButton;
    private javax.swing.JButton editCableButton;
    private javax.swing.JLabel extraAttenuationLabel;
    /**
     * Its value is copied into the cable's extra attenuation on Enter or focus loss.
     */
    private com.pellaren.wasa.gui.JDoubleField extraAttenuationTextField;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JButton loadButton;
    private javax.swing.JButton saveButton;
    private javax.swing.JLabel totalAttenuationLabel;
    /**
     * Shows the cable attenuation plus the extra attenuation, or the extra attenuation alone when
     * the per-100 m value is unknown.
     */
    private com.pellaren.wasa.gui.JDoubleField totalAttenuationTextField;
    // End of variables declaration//GEN-END:variables

}
