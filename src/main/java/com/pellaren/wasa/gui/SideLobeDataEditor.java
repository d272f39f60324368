/*
 * A modal Swing dialog for editing two angle-to-attenuation tables, one for the elevation list
 * (ePlane) and one for the azimuth list (hPlane). The caller builds the dialog, hands in both
 * SideLobeData objects through setePlane and sethPlane, shows it, and then reads isConfirmed.
 * Every add, delete or default fill writes straight into the given SideLobeData and then rebuilds
 * that plane's list model from its key set. Choosing a row copies its angle and attenuation into
 * the two text fields, and list rows map back to entries by their position in the key set.
 */
package com.pellaren.wasa.gui;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The two planes are driven by mirrored pairs of handlers. Shared helpers take the plane, list
 * model or text fields as parameters, so one change to a helper affects both sides.
 */
public class SideLobeDataEditor extends EscapeDialog {

    /**
     * Holds display strings only, never numbers. Row i stands for the i-th key of the plane's key
     * set, and planeListValueChanged relies on that match when it maps a row back to an angle.
     */
    private DefaultListModel elevationListModel = new DefaultListModel();
    private DefaultListModel azimuthListModel = new DefaultListModel();
    

    /**
     * Field initializers run before the constructor body, so the bundle is ready when
     * initComponents reads its labels.
     */
    private final ResourceBundle bundle = WasaApp.getResources();
    /**
     * Only the OK and Cancel handlers change this flag, and it starts false. Closing the window
     * any other way leaves it as it was.
     */
    private boolean confirmed;
    /**
     * Stores the caller's object itself, not a copy. Edits change it in place, and Cancel does not
     * undo them. Null until setePlane is called.
     */
    private SideLobeData ePlane;
    /**
     * Same as ePlane, but for the azimuth list. Null until sethPlane is called.
     */
    private SideLobeData hPlane;
    
    // Variables declaration
    private JPanel elevationPanel;
    private JScrollPane elevationScrollPane;
    private JList elevationList;
    private JPanel elevationControlsPanel;
    private JLabel elevationAngleLabel;
    private JTextField elevationAngle;
    private JTextField elevationAtt;
    private JLabel elevationAttLabel;
    private JButton elevationAddButton;
    private JButton elevationDelButton;
    private JButton elevationInsertDefaultButton;
    private JPanel azimuthPanel;
    private JScrollPane azimuthScrollPane;
    private JList azimuthList;
    private JPanel azimuthControlsPanel;
    private JLabel azimuthAngleLabel;
    private JTextField azimuthAngle;
    private JLabel azimuthAttLabel;
    private JTextField azimuthAtt;
    private JButton azimuthAddButton;
    private JButton azimuthDelButton;
    private JButton azimuthInsertDefaultButton;
    private JButton okButton;
    private JButton cancelButton;
    // End of variables declaration

    public boolean isConfirmed() {
        return this.confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public SideLobeData getePlane() {
        return ePlane;
    }

    /**
     * The list is rebuilt at once, so the plane must be non-null here. The model it fills already
     * exists from field initialization, so this may be called any time after construction.
     */
    public void setePlane(SideLobeData ePlane) {
        this.ePlane = ePlane;
        refreshEPlaneList();
    }

    public SideLobeData gethPlane() {
        return hPlane;
    }

    /**
     * Mirrors setePlane for the azimuth list. A null plane fails on the first getAngleAttenuation
     * call inside the refresh.
     */
    public void sethPlane(SideLobeData hPlane) {
        this.hPlane = hPlane;
        refreshHPlaneList();
    }


    /** Creates new form SideLobeDataEditor */
    public SideLobeDataEditor(Dialog parent, boolean modal) {
        super(parent, modal);
        // The lists are created inside initComponents, so their models can only be attached after
        // it returns.
        initComponents();

        elevationList.setModel(elevationListModel);
        azimuthList.setModel(azimuthListModel);
    }

    /**
     * Rebuilds the list from scratch, in the key set's iteration order. Clearing the model also
     * drops the list's current selection, which is why callers read the selected index before
     * refreshing.
     */
    private void refreshPlaneList(SideLobeData plane, DefaultListModel listModel) {
        listModel.clear();
        Set angles = plane.getAngleAttenuation().keySet();
        // The keys are assumed to be Double. A key of any other type makes this toArray call throw
        // an ArrayStoreException.
        Double[] angleArray = (Double[]) angles.toArray(new Double[angles.size()]);
        for (Double angle: angleArray) {
            // Each row is text only. For example, angle 10.0 with attenuation -3.5 shows as "10.0°
            // -> -3.5dB".
            listModel.addElement(angle.toString() + "° -> "
                    + Double.toString(plane.getAttenuation(angle)) + "dB");
        }
    }

    private void refreshEPlaneList() {
        refreshPlaneList(ePlane, elevationListModel);
    }

    private void refreshHPlaneList() {
        refreshPlaneList(hPlane, azimuthListModel);
    }



    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Closing from the title bar disposes the dialog without touching confirmed, so a caller
        // sees the value that was last set.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle("Edit Side Lobe Data ...");
        // This runs before pack, so the window is placed while it still has no real size.
        setLocationRelativeTo(null);
        setMinimumSize(new Dimension(200, 400));
        // Forces modality whatever value was passed to the constructor, so setVisible(true) blocks
        // the caller until OK or Cancel hides the dialog.
        setModal(true);
        getContentPane().setLayout(new GridBagLayout());

        elevationPanel = new JPanel();
        elevationPanel.setBorder(BorderFactory.createTitledBorder(null, bundle.getString("SideLobeDataEditor.Elevation.title"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION));
        elevationPanel.setLayout(new GridBagLayout());

        azimuthPanel = new JPanel();
        azimuthPanel.setBorder(BorderFactory.createTitledBorder(null, bundle.getString("SideLobeDataEditor.Azimuth.title"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION));
        azimuthPanel.setLayout(new GridBagLayout());

        elevationScrollPane = new JScrollPane();
        // GridBagLayout adds ipadx and ipady to this preferred size. With the 100 and 400 below,
        // the scroll pane asks for 200 by 600 pixels.
        elevationScrollPane.setPreferredSize(new Dimension(100, 200));

        elevationList = new JList();
        // Single selection keeps one index to map back to one key in planeListValueChanged.
        elevationList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        elevationList.setMinimumSize(new Dimension(100, 300));
        // a fixed cell width, not a fixed size, so the scroll pane reaches every row
        elevationList.setFixedCellWidth(100);
        // Selection changes fill the elevation text fields from the chosen entry.
        elevationList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                ePlaneListValueChanged(evt);
            }
        });
        elevationScrollPane.setViewportView(elevationList);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 100;
        gridBagConstraints.ipady = 400;
        gridBagConstraints.insets = new Insets(1, 1, 1, 1);
        elevationPanel.add(elevationScrollPane, gridBagConstraints);

        azimuthScrollPane = new JScrollPane();
        azimuthScrollPane.setPreferredSize(new Dimension(100, 200));

        azimuthList = new JList();
        azimuthList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        azimuthList.setMinimumSize(new Dimension(100, 300));
        azimuthList.setFixedCellWidth(100);
        azimuthList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                hPlaneListValueChanged(evt);
            }
        });
        azimuthScrollPane.setViewportView(azimuthList);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 100;
        gridBagConstraints.ipady = 400;
        // Only the azimuth scroll pane has a weight. Extra width in azimuthPanel goes to its list
        // column, while elevationPanel keeps its columns at preferred width.
        gridBagConstraints.weightx = 0.4;
        gridBagConstraints.insets = new Insets(1, 1, 1, 1);
        azimuthPanel.add(azimuthScrollPane, gridBagConstraints);

        azimuthControlsPanel = new JPanel();
        azimuthControlsPanel.setBorder(BorderFactory.createEtchedBorder());
        azimuthControlsPanel.setLayout(new GridBagLayout());

        elevationControlsPanel = new JPanel();
        elevationControlsPanel.setBorder(BorderFactory.createEtchedBorder());
        elevationControlsPanel.setLayout(new GridBagLayout());

        elevationAngleLabel = new JLabel();
        elevationAngle = new JTextField();
        elevationAttLabel = new JLabel();
        elevationAtt = new JTextField();
        elevationAddButton = new JButton();
        elevationDelButton = new JButton();
        elevationInsertDefaultButton = new JButton();

        elevationAngleLabel.setText(bundle.getString("SideLobeDataEditor.Angle.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        // The elevation angle, attenuation and button widgets are placed in elevationControlsPanel,
        // and that panel is added to elevationPanel below. The azimuth widgets likewise go into
        // azimuthControlsPanel inside azimuthPanel.
        elevationControlsPanel.add(elevationAngleLabel, gridBagConstraints);

        elevationAttLabel.setText(bundle.getString("SideLobeDataEditor.Attenuation.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        elevationControlsPanel.add(elevationAttLabel, gridBagConstraints);

        // Pressing Enter in the angle field stores the pair and moves to the next row, the same as
        // Enter in the attenuation field.
        elevationAngle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ePlaneAngleActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // The field is 80 pixels wider than its preferred width, since an empty JTextField is
        // otherwise very narrow.
        gridBagConstraints.ipadx = 80;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        elevationControlsPanel.add(elevationAngle, gridBagConstraints);

        elevationAtt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ePlaneAttActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 80;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        elevationControlsPanel.add(elevationAtt, gridBagConstraints);

        elevationAddButton.setText(bundle.getString("SideLobeDataEditor.Button.AddReplace.text"));
        elevationAddButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ePlaneAddButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // Spanning both columns centres the button under the angle and attenuation fields.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        elevationControlsPanel.add(elevationAddButton, gridBagConstraints);

        elevationDelButton.setText(bundle.getString("SideLobeDataEditor.Button.Delete.text"));
        elevationDelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ePlaneDelButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        elevationControlsPanel.add(elevationDelButton, gridBagConstraints);

        elevationInsertDefaultButton.setText(bundle.getString("SideLobeDataEditor.Button.InsertDefaultAngles.text"));
        elevationInsertDefaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ePlaneInsertDefaultButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        elevationControlsPanel.add(elevationInsertDefaultButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The controls sit to the right of the list, in column 1 of the same row. HORIZONTAL fill
        // stretches them to the column width.
        elevationPanel.add(elevationControlsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // Both plane panels use weight 0.5, so they split any extra dialog width equally.
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        getContentPane().add(elevationPanel, gridBagConstraints);

        azimuthAngleLabel = new JLabel();
        azimuthAngle = new JTextField();
        azimuthAttLabel = new JLabel();
        azimuthAtt = new JTextField();
        azimuthAddButton = new JButton();
        azimuthDelButton = new JButton();
        azimuthInsertDefaultButton = new JButton();

        azimuthAngleLabel.setText(bundle.getString("SideLobeDataEditor.Angle.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        azimuthControlsPanel.add(azimuthAngleLabel, gridBagConstraints);

        // Mirrors the elevation wiring: Enter in either azimuth field adds or replaces the entry
        // and moves the selection on.
        azimuthAngle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                hPlaneAngleActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 80;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        azimuthControlsPanel.add(azimuthAngle, gridBagConstraints);

        azimuthAttLabel.setText(bundle.getString("SideLobeDataEditor.Attenuation.text"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        azimuthControlsPanel.add(azimuthAttLabel, gridBagConstraints);

        azimuthAtt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                hPlaneAttActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 80;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        azimuthControlsPanel.add(azimuthAtt, gridBagConstraints);

        azimuthAddButton.setText(bundle.getString("SideLobeDataEditor.Button.AddReplace.text"));
        azimuthAddButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                hPlaneAddButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        azimuthControlsPanel.add(azimuthAddButton, gridBagConstraints);

        azimuthDelButton.setText(bundle.getString("SideLobeDataEditor.Button.Delete.text"));
        azimuthDelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                hPlaneDelButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        azimuthControlsPanel.add(azimuthDelButton, gridBagConstraints);

        azimuthInsertDefaultButton.setText(bundle.getString("SideLobeDataEditor.Button.InsertDefaultAngles.text"));
        azimuthInsertDefaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                hPlaneInsertDefaultButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        azimuthControlsPanel.add(azimuthInsertDefaultButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        azimuthPanel.add(azimuthControlsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        getContentPane().add(azimuthPanel, gridBagConstraints);

        // Buttons
        okButton = new JButton();
        okButton.setText(bundle.getString("Button.Ok.text"));
        // With the ipadx of 20 added by the layout, each button is 90 pixels wide.
        okButton.setPreferredSize(new Dimension(70, 25));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 20;
        // OK is anchored east in column 0 and Cancel west in column 1, so the pair meet near the
        // dialog's centre line.
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        getContentPane().add(okButton, gridBagConstraints);

        cancelButton = new JButton();
        cancelButton.setText(bundle.getString("Button.Cancel.text"));
        cancelButton.setPreferredSize(new Dimension(70, 25));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(4, 4, 4, 4);
        getContentPane().add(cancelButton, gridBagConstraints);


        // Sizes the dialog from the preferred sizes above, but never below the 200 by 400 minimum
        // set earlier.
        pack();
    }//GEN-END:initComponents

    private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // The flag is set before hiding. Hiding a modal dialog returns control to the caller,
        // which then reads isConfirmed.
        setConfirmed(true);
        setVisible(false);
    }//GEN-LAST:event_okButtonActionPerformed

    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Only the flag marks the cancel. Entries already written into the planes stay changed.
        setConfirmed(false);
        setVisible(false);
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Parses both fields after trimming them. If either is not a number, the exception is printed,
     * an error is shown and the plane stays unchanged. Text such as "NaN" or "Infinity" does parse
     * and is stored.
     */
    void addPlaneAtt(SideLobeData plane, String angle, String att) {
        try {
            // The angle is parsed first. If it is not a number, the attenuation is never parsed
            // and setAttenuation is not called.
            addPlaneAtt(plane, Double.valueOf(angle.trim()).doubleValue(),
                    Double.valueOf(att.trim()).doubleValue());
        } catch (NumberFormatException nfe) {
            System.out.println(nfe);
            ErrorWindow.show(this, bundle.getString("SideLobeDataEditor.Error.NotANumber.text"));
        }
    }

    /**
     * Takes numbers directly. The default-angle fills use this form and skip both parsing and the
     * error window.
     */
    void addPlaneAtt(SideLobeData plane, double angle, double att) {
        plane.setAttenuation(angle, att);
    }

    private void ePlaneAddButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ePlaneAddButtonActionPerformed
        // Both text fields are read as they are, even if they no longer match the selected row.
        // The list is rebuilt even when parsing failed.
        addPlaneAtt(ePlane, elevationAngle.getText(), elevationAtt.getText());
        refreshEPlaneList();
    }//GEN-LAST:event_ePlaneAddButtonActionPerformed

    /**
     * Unlike addPlaneAtt, a failed parse here is only printed to standard output. The user sees no
     * error and nothing is removed.
     */
    void delPlaneAtt(SideLobeData plane, String angle) {
        try {
            delPlaneAtt(plane, Double.valueOf(angle.trim()).doubleValue());
        } catch (NumberFormatException nfe) {
            System.out.println(nfe);
        }
    }

    void delPlaneAtt(SideLobeData plane, double angle) {
        System.out.println("delete angle " + angle);
        plane.remove(angle);
    }

    /**
     * Deletes the angle typed in the field, not the selected row itself. They agree only while the
     * field still holds what the list listener put there.
     */
    private void ePlaneDelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ePlaneDelButtonActionPerformed
        // Read before the refresh, because rebuilding the model drops the selection.
        int selected = elevationList.getSelectedIndex();
        delPlaneAtt(ePlane, elevationAngle.getText());
        refreshEPlaneList();
        // Keeps the selection in place after a removal. For example, with five rows and row 4
        // selected, deleting leaves four rows, so the index is clamped to 3. An empty list gives
        // -1.
        if (selected >= elevationListModel.getSize())
            selected = elevationListModel.getSize() - 1;
        elevationList.setSelectedIndex(selected);
    }//GEN-LAST:event_ePlaneDelButtonActionPerformed

    private void hPlaneDelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_hPlaneDelButtonActionPerformed
        // Same steps as the elevation delete: remember the index, remove the typed angle, rebuild,
        // then clamp to the new last row.
        int selected = azimuthList.getSelectedIndex();
        delPlaneAtt(hPlane, azimuthAngle.getText());
        refreshHPlaneList();
        if (selected >= azimuthListModel.getSize())
            selected = azimuthListModel.getSize() - 1;
        azimuthList.setSelectedIndex(selected);
    }//GEN-LAST:event_hPlaneDelButtonActionPerformed

    private void hPlaneAddButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_hPlaneAddButtonActionPerformed
        addPlaneAtt(hPlane, azimuthAngle.getText(), azimuthAtt.getText());
        refreshHPlaneList();
    }//GEN-LAST:event_hPlaneAddButtonActionPerformed

    private void ePlaneInsertDefaultButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ePlaneInsertDefaultButtonActionPerformed
        // Asks only when the list already has entries. A No answer leaves the plane untouched.
        if (!elevationListModel.isEmpty()) {
            if (!ConfirmationDialog.askYesNo(this, bundle.getString("SideLobeDataEditor.Button.OverwriteConfirmation.text"))) {
                return;
            }
        }
        // Writes 19 angles, from -90 to 90 in steps of 10, each with attenuation 0. The plane is
        // not cleared first, so entries at other angles are not removed by this loop.
        for (int i = -90; i <= 90; i += 10) {
            addPlaneAtt(ePlane, i, 0);
        }
        refreshEPlaneList();
        // Selecting row 0 fires the list listener, which loads the first entry into the text
        // fields.
        elevationList.setSelectedIndex(0);
    }//GEN-LAST:event_ePlaneInsertDefaultButtonActionPerformed

    private void hPlaneInsertDefaultButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_hPlaneInsertDefaultButtonActionPerformed
        if (!azimuthListModel.isEmpty()) {
            if (!ConfirmationDialog.askYesNo(this, bundle.getString("SideLobeDataEditor.Button.OverwriteConfirmation.text"))) {
                return;
            }
        }
        // Writes 36 angles, from 0 to 350 in steps of 10. The test is < 360, so 360 itself is not
        // added.
        for (int i = 0; i < 360; i += 10) {
            addPlaneAtt(hPlane, i, 0);
        }
        refreshHPlaneList();
        azimuthList.setSelectedIndex(0);
    }//GEN-LAST:event_hPlaneInsertDefaultButtonActionPerformed

    /**
     * Shared handler for both lists: it copies the selected entry into the two fields, or blanks
     * them when nothing is selected.
     */
    private void planeListValueChanged(JList list, JTextField angleText, JTextField attText, SideLobeData plane) {
        int selected = list.getSelectedIndex();
        // The index is -1 when the selection is cleared, for example while a refresh empties the
        // model. The fields are then blanked.
        if (selected == -1) {
            angleText.setText(null);
            attText.setText(null);
        }
        else {
            // Looks the angle up by position in the plane's current key set. This is correct only
            // while the key set iterates in the same order it had when the list was last rebuilt.
            Double angle = (Double) plane.getAngleAttenuation().keySet()
                .toArray()[selected];
            angleText.setText(angle.toString());
            attText.setText(Double.toString(plane.getAttenuation(angle)));
            // Selecting all the text lets the next keystrokes replace both values.
            angleText.selectAll();
            attText.selectAll();
            attText.requestFocusInWindow();
        }
    }

    private void ePlaneListValueChanged(ListSelectionEvent evt) {//GEN-FIRST:event_ePlaneListValueChanged
        // Skips intermediate events, such as during a mouse drag, so the fields update once the
        // selection settles.
        if (evt.getValueIsAdjusting())
            return;
        planeListValueChanged(elevationList, elevationAngle, elevationAtt, ePlane);
        // Focus goes to the attenuation field even when nothing is selected. planeListValueChanged
        // only requests focus when a row is selected.
        elevationAtt.requestFocusInWindow();
    }//GEN-LAST:event_ePlaneListValueChanged

    private void hPlaneListValueChanged(ListSelectionEvent evt) {//GEN-FIRST:event_hPlaneListValueChanged
        if (evt.getValueIsAdjusting())
            return;
        planeListValueChanged(azimuthList, azimuthAngle, azimuthAtt, hPlane);
        azimuthAtt.requestFocusInWindow();
    }//GEN-LAST:event_hPlaneListValueChanged

    private void ePlaneAngleActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ePlaneAngleActionPerformed
        // Read before adding, because the add rebuilds the model and drops the selection.
        int selection = elevationList.getSelectedIndex();
        ePlaneAddButtonActionPerformed(evt);
        // Moves to the row after the one that was selected. For example, if no row was selected,
        // -1 + 1 selects row 0. The selection listener then refills both fields from that row.
        elevationList.setSelectedIndex(selection + 1);
        // The listener has already selected the new row's text, but it blanks the fields when
        // nothing ends up selected. Selecting all here leaves both fields ready to be typed over
        // either way.
        elevationAngle.selectAll();
        elevationAtt.selectAll();
    }//GEN-LAST:event_ePlaneAngleActionPerformed

    private void ePlaneAttActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ePlaneAttActionPerformed
        // Enter in the attenuation field does exactly what Enter in the angle field does: store,
        // then advance.
        ePlaneAngleActionPerformed(evt);
    }//GEN-LAST:event_ePlaneAttActionPerformed

    private void hPlaneAngleActionPerformed(ActionEvent evt) {//GEN-FIRST:event_hPlaneAngleActionPerformed
        // Mirrors the elevation Enter handler: remember the row, add or replace from both fields,
        // then select the next row and select all the field text.
        int selection = azimuthList.getSelectedIndex();
        hPlaneAddButtonActionPerformed(evt);
        azimuthList.setSelectedIndex(selection + 1);
        azimuthAngle.selectAll();
        azimuthAtt.selectAll();
    }//GEN-LAST:event_hPlaneAngleActionPerformed

    private void hPlaneAttActionPerformed(ActionEvent evt) {//GEN-FIRST:event_hPlaneAttActionPerformed
        // Enter in the azimuth attenuation field uses the same store-and-advance path as the
        // azimuth angle field.
        hPlaneAngleActionPerformed(evt);
    }//GEN-LAST:event_hPlaneAttActionPerformed


}
