/*
 * A Swing panel that shows an antenna's position, polarization rotation, azimuth and depression
 * beam ranges and ground factor. setData loads the widgets from an Antenna, and updateAntenna
 * (also run by getData) writes the widget values back into that same object. In standalone mode
 * the OK and Cancel buttons record confirmation and hide the parent window. Embedded mode hides
 * those buttons and the rotation panel; instead each edit in the position fields or angle spinners
 * is written into the antenna and reported to the parent GUI through the interface given to
 * addListener. The dataSetFlag and globalFocusEvent flags control that reporting. Clearing a
 * "turnable" box attaches a SpinnerSyncListener, which makes the max spinner follow the min
 * spinner.
 */
package com.pellaren.wasa.gui;

import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.AbstractSpinnerModel;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Die Klasse ist die Maske zur Anzeige und Bearbeitung der Antennenausrichtung
 *
 * Weiterhin implementiert diese Klasse das ActionListener Interface. Damit werden
 * Aenderungen in den Eingabefeldern an die uebergeordnete GUI gemeldet.
 *
 * @see javax.swing.JPanel
 */

public class OrientationDialog extends javax.swing.JPanel implements ActionListener,
        ChangeListener, FocusListener {

    /** Referenz auf das Parentfenster */
    Window parent;

    /** Antennenobjekt welches durch diese Maske ausgerichtet wird */
    private Antenna antenna = null;

    /** Boolean, welcher anzeigt, ob die Antennen Ausrichtung bestätigt wurde oder nicht */
    private boolean confirmed;

    /**
     * Each listener copies its source spinner's value into the max spinner it was built with. It
     * is attached to the min spinner only while the matching "turnable" box is cleared.
     */
    private SpinnerSyncListener depressionSpinnerSyncListener,  azimuthSpinnerSyncListener;
    /**
     * Angle bounds in degrees. The spinner models and verifiers set up in the constructor use the
     * same ranges, written there as literals.
     */
    private final int minAzimuth = 0;
    private final int maxAzimuth = 360;
    private final int minDepression = 0;
    private final int maxDepression = 180;
    /**
     * Set by addListener and null until then. In embedded mode it must be set before setData
     * finishes, because every report after that point calls it.
     */
    private WasaGUIInterface globalChangeTrigger;
    /**
     * True shows OK and Cancel and suppresses all reporting. False hides them and reports edits to
     * the parent GUI.
     */
    private boolean standalone = true;
    /**
     * Reports are sent only while this is true. setData clears it on entry and sets it again on
     * exit.
     */
    private boolean dataSetFlag = false;
    /**
     * Set for the span of one report. Any action, change or focus event that arrives during that
     * span is dropped, so a report cannot start another report.
     */
    private boolean globalFocusEvent = false;
    /**
     * Kept as fields so that setData can write the loaded angles straight into the models.
     */
    private javax.swing.SpinnerModel spinnerAzimuthMinModel,  spinnerAzimuthMaxModel, spinnerDepressionMinModel,  spinnerDepressionMaxModel;

    /**
     * Field initializers run before the constructor body, so the bundle is already there when
     * initComponents reads the label texts from it.
     */
    private final java.util.ResourceBundle bundle = WasaApp.getResources();

    /**
     * Creates new form OrientationDialog
     */
    public OrientationDialog(java.awt.Window parent, boolean pstandalone) {
        // drawIcon uses the parent's width and calls its pack, and OK and Cancel hide it, so it
        // must not be null.
        this.parent = parent;
        this.standalone = pstandalone;
        // Creates every widget. Everything below touches those widgets, so this call has to come
        // first.
        initComponents();
        if (pstandalone == false) {
            jButtonOk.setVisible(false);
            jButtonCancel.setVisible(false);
            rotationPanel.setVisible(false);
        }

        // Integer model, 0 to 90 in steps of 1. setPolarizationAngle and the radio handlers write
        // whole-degree int values into it.
        jSpinnerRotationAngle.setModel(new javax.swing.SpinnerNumberModel(0, 0, 90, 1));
        // The bounds match the model, 0 to 90 degrees inclusive.
        jSpinnerRotationAngle.setInputVerifier(new AngleVerifier(0.0, 90.0));
        jSpinnerRotationAngle.getEditor().setInputVerifier(new AngleVerifier(0.0, 90.0));

        // Not attached yet. jCheckBoxAzimuthTurnableActionPerformed attaches it to the min spinner
        // when the box is cleared.
        azimuthSpinnerSyncListener = new SpinnerSyncListener(jSpinnerAzimuthMax);
        // verify reads only the bounds, so one instance can serve both azimuth spinners and their
        // editors.
        AngleVerifier azimuthVerifier = new AngleVerifier(0.0, 360.0);
        jSpinnerAzimuthMin.setInputVerifier(azimuthVerifier);
        jSpinnerAzimuthMax.setInputVerifier(azimuthVerifier);
        jSpinnerAzimuthMin.getEditor().setInputVerifier(azimuthVerifier);
        jSpinnerAzimuthMax.getEditor().setInputVerifier(azimuthVerifier);
        // Double models from 0 to 360 in steps of 1.0, so the azimuth spinners hold Double values,
        // which setData writes straight in.
        spinnerAzimuthMinModel = new javax.swing.SpinnerNumberModel(0.0, 0.0, 360.0, 1.0);
        spinnerAzimuthMaxModel = new javax.swing.SpinnerNumberModel(0.0, 0.0, 360.0, 1.0);
        jSpinnerAzimuthMin.setModel(spinnerAzimuthMinModel);
        jSpinnerAzimuthMax.setModel(spinnerAzimuthMaxModel);

        // The depression pair is set up the same way as the azimuth pair, but with a range of 0 to
        // 180 degrees.
        depressionSpinnerSyncListener = new SpinnerSyncListener(jSpinnerDepressionMax);
        AngleVerifier depressionVerifier = new AngleVerifier(0.0, 180.0);
        jSpinnerDepressionMin.setInputVerifier(depressionVerifier);
        jSpinnerDepressionMax.setInputVerifier(depressionVerifier);
        jSpinnerDepressionMin.getEditor().setInputVerifier(depressionVerifier);
        jSpinnerDepressionMax.getEditor().setInputVerifier(depressionVerifier);
        spinnerDepressionMinModel = new javax.swing.SpinnerNumberModel(0.0, 0.0, 180.0, 1.0);
        spinnerDepressionMaxModel = new javax.swing.SpinnerNumberModel(0.0, 0.0, 180.0, 1.0);
        jSpinnerDepressionMin.setModel(spinnerDepressionMinModel);
        jSpinnerDepressionMax.setModel(spinnerDepressionMaxModel);



        // Only an embedded panel listens. Pressing Enter in a position field (action), leaving one
        // (focus) or changing any of the four angle spinners goes to triggerSimpleGuiChanged. The
        // rotation spinner and the ground factor field are not wired in.
        if (pstandalone == false) {
            yPosTextField.addActionListener(this);
            yPosTextField.addFocusListener(this);
            xPosTextField.addActionListener(this);
            xPosTextField.addFocusListener(this);
            heightTextField.addActionListener(this);
            heightTextField.addFocusListener(this);
            
            jSpinnerAzimuthMax.addChangeListener(this);
            jSpinnerAzimuthMin.addChangeListener(this);
            jSpinnerDepressionMax.addChangeListener(this);
            jSpinnerDepressionMin.addChangeListener(this);
        }
    }

    /**
     * The GUIInterface is needed for calling triggers
     */
    public void addListener(WasaGUIInterface pInterface) {
        // Keeps one listener only; a later call replaces the earlier one.
        globalChangeTrigger = pInterface;
    }

    /**
     * Uebernimmt die Eingaben des Dialogs in die Antenne und liefert diese zurueck
     *
     * @return Antennenobjekt mit der aktuellen Ausrichtung (Orientation)
     */
    public Antenna getData() {
        // Copies the current widget values into the antenna from the last setData call and returns
        // that same object, changed in place. setData must come first.
        updateAntenna();
        return antenna;
    }

    /**
     * Nimmt die aktuelle Ausrichtung (Orientation) von der Antenne und setzt diese
     * auf den Orientierungsdialog
     *
     * @param antenna Antennenobjekt dessen Orientierung (Orientation) dargestellt werden soll
     */
    public void setData(Antenna antenna) {

        // Kept by reference. updateAntenna, drawIcon and the ground factor handler all read or
        // write this exact object.
        this.antenna = antenna;
        // No reporting while loading, so the field and spinner updates below do not write the
        // previous antenna's values into this one.
        dataSetFlag = false;
        Orientation orientation = antenna.getOrientation();


        System.out.println("OrientationDialog: " + orientation);

        // Loads the position fields. In embedded mode their listeners are not triggered by this,
        // and dataSetFlag is false anyway.
        yPosTextField.setValue(orientation.getYPos());
        xPosTextField.setValue(orientation.getXPos());
        heightTextField.setValue(orientation.getHeight());

        // Chooses the 0°, 90° or custom radio button from the stored angle and fills the rotation
        // spinner to match.
        setPolarizationAngle(orientation.getPolarizationAngle());

        // Min is written before max. If a sync listener is still attached from an earlier antenna,
        // setting min copies it into max, and the next line then overwrites max with the stored
        // value.
        spinnerAzimuthMinModel.setValue(orientation.getHorizontalAngleMin());
        spinnerAzimuthMaxModel.setValue(orientation.getHorizontalAngleMax());
        // setSelected fires the item listener only when the state actually changes. The explicit
        // handler call below covers the case where it does not change, so the spinners still match
        // the box.
        jCheckBoxAzimuthTurnable.setSelected(orientation.isHorizontalTurnable());
        // Evoke event to cause textfield turnability
        jCheckBoxAzimuthTurnableActionPerformed(null);
        // textfield 's have to be permanently editable (no limiter)
        ((javax.swing.JSpinner.DefaultEditor) jSpinnerAzimuthMin.getEditor()).getTextField().setEditable(true);
        ((javax.swing.JSpinner.DefaultEditor) jSpinnerAzimuthMax.getEditor()).getTextField().setEditable(true);


        // Same order and reasoning as for the azimuth pair above.
        spinnerDepressionMinModel.setValue(orientation.getVerticalAngleMin());
        spinnerDepressionMaxModel.setValue(orientation.getVerticalAngleMax());
        jCheckBoxDepressionTurnable.setSelected(orientation.isVerticalTurnable());
        // Evoke event to cause textfield turnability
        jCheckBoxDepressionTurnableActionPerformed(null);

        // With ground, the height field, the 0° and 90° radios and both depression spinners are
        // disabled, and only the custom radio and the depression checkbox stay usable. The else
        // branch does not touch the custom radio or the checkbox, so they keep whatever enabled
        // state they had before.
        if (antenna.withGround()) {
            heightTextField.setEnabled(false);
            jRadioButtonRotation0.setEnabled(false);
            jRadioButtonRotation90.setEnabled(false);
            jRadioButtonRotationCustom.setEnabled(true);
            jSpinnerDepressionMin.setEnabled(false);
            jSpinnerDepressionMax.setEnabled(false);
            jCheckBoxDepressionTurnable.setEnabled(true);
        } else {
            heightTextField.setEnabled(true);
            jRadioButtonRotation0.setEnabled(true);
            jRadioButtonRotation90.setEnabled(true);
            jSpinnerDepressionMin.setEnabled(true);
            // Without ground, max is editable only when the depression range is turnable. When it
            // is not turnable, max follows min through the sync listener.
            jSpinnerDepressionMax.setEnabled(jCheckBoxDepressionTurnable.isSelected());
        }
        groundFactorTextField.setValue(antenna.getGroundFactor());
        // Set last, so the field and spinner updates made while loading do not report back to the
        // parent GUI.
        dataSetFlag = true;
    }

    /**
     * Aktualisiert die Anzeige (Bild der Antenne).
     */
    public void refresh() {
        // Redraws the antenna picture, which also re-packs the parent window.
        drawIcon();
    }

    /**
     * Zeichnet die Antenne ueber antennaImageLabel.setIcon(icon). 
     * Wird in refresh() aufgerufen
     */
    private void drawIcon() {
        // antenna or its model may be null
        javax.swing.ImageIcon icon = (this.antenna != null && this.antenna.getModel() != null) ? this.antenna.getModel().getImageIcon(this.parent.getWidth(), this.antennaImageLabel.getHeight() * 4 / 5) : null;
        this.antennaImageLabel.setIcon(icon);
        // pack resizes the parent window to fit the new icon.
        this.parent.pack();
    }

    /**
     * Diese Funktion liefert true zurueck, wenn der OK Button gedrueckt wurde, ansonsten false
     */
    public boolean isConfirmed() {
        // Meaningful after the parent window has been hidden by OK (true) or Cancel (false).
        return confirmed;
    }

    /**
     * Setzt die Confirmed Variable. Damit wird beim Klick auf OK und Abbrechen
     * signalisiert, ob diese Klick gesehen wurde, oder nicht
     */
    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    /** 
     * Triggerfunktion, die Aenderungen an die uebergeordnete GUI meldet
     */
    private void triggerSimpleGuiChanged() {
        // Reports only after setData has finished, only in embedded mode, and never while a report
        // is already running. The guard is set before updateAntenna and simpleGUIChanged, so any
        // widget events those two cause are dropped.
        if (dataSetFlag && !standalone && !globalFocusEvent) {
            globalFocusEvent = true;
            updateAntenna();
            globalChangeTrigger.simpleGUIChanged();
            globalFocusEvent = false;
        }
    }

    /**
     * Fired when Enter is pressed in a position field of an embedded panel.
     */
    public void actionPerformed(java.awt.event.ActionEvent e) {
        if (!globalFocusEvent) {
            triggerSimpleGuiChanged();
        }
    }

    /**
     * Fired by the four angle spinners, including changes made in code. For example, clearing the
     * azimuth box copies min into max, and that change on max comes through here as one report.
     */
    public void stateChanged(ChangeEvent ce) {
        if (!globalFocusEvent) {
            triggerSimpleGuiChanged();
        }
    }

    public void focusGained(java.awt.event.FocusEvent e) {
        // not needed
    }

    /**
     * Leaving a position field reports the edit even if Enter was never pressed. If Enter was
     * pressed first, the same values are reported a second time.
     */
    public void focusLost(java.awt.event.FocusEvent e) {
        if (!globalFocusEvent) {
            triggerSimpleGuiChanged();
        }
    }

    /**
     * Accepts only text that parses as a double inside the closed range [minAngle, maxAngle]. With
     * the 0 to 360 range, "360" passes, while "360.5" and "abc" fail. "NaN" also fails, because
     * both comparisons are false.
     */
    private static class AngleVerifier extends InputVerifier {

        Double setVal;
        /**
         * The no-argument constructor keeps these defaults, 0 to 360.
         */
        public double minAngle = 0.0,  maxAngle = 360.0;

        public AngleVerifier() {
            super();
        }

        public AngleVerifier(double min, double max) {
            this();
            this.minAngle = min;
            this.maxAngle = max;
            System.out.println("AngleVerifier (" + minAngle + " <= angle <= " + maxAngle);
        }

        /**
         * The input is cast to JTextField, so this verifier works only on text fields.
         * Double.parseDouble ignores leading and trailing whitespace, so " 45 " passes a 0 to 360
         * check.
         */
        public boolean verify(JComponent input) {
            JTextField field = (JTextField) input;
            String text = field.getText();
            System.out.println("checking " + field.getName() + ": " + text);
            try {
                Double angle = Double.parseDouble(text);
                return (angle >= this.minAngle && angle <= this.maxAngle);
            } catch (NumberFormatException e) {
                return false;
            }
        }

        /**
         * Focus stays in the component until its text passes verify.
         */
        public boolean shouldYieldFocus(JComponent input) {
            return verify(input);
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc="Generated Code">

        buttonGroup1 = new javax.swing.ButtonGroup();
        antennaImageLabel = new javax.swing.JLabel();
        BottomPanel = new javax.swing.JPanel();
        positionRotationPanel = new javax.swing.JPanel();
        positionPanel = new javax.swing.JPanel();
        xPosLabel = new javax.swing.JLabel();
        yPosLabel = new javax.swing.JLabel();
        yPosTextField = new com.pellaren.wasa.gui.JDoubleField();
        xPosTextField = new com.pellaren.wasa.gui.JDoubleField();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        heightTextField = new com.pellaren.wasa.gui.JDoubleField();
        jLabel1 = new javax.swing.JLabel();
        heightLabel = new javax.swing.JLabel();
        rotationPanel = new javax.swing.JPanel();
        jRadioButtonRotation90 = new javax.swing.JRadioButton();
        jRadioButtonRotationCustom = new javax.swing.JRadioButton();
        jRadioButtonRotation0 = new javax.swing.JRadioButton();
        jSpinnerRotationAngle = new javax.swing.JSpinner();
        jLabel4 = new javax.swing.JLabel();
        beamDirectionPanel = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jLabelMin = new javax.swing.JLabel();
        jLabelMax = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabelAzimuth = new javax.swing.JLabel();
        jSpinnerAzimuthMin = new javax.swing.JSpinner();
        jSpinnerAzimuthMax = new javax.swing.JSpinner();
        jCheckBoxAzimuthTurnable = new javax.swing.JCheckBox();
        jLabelElevation = new javax.swing.JLabel();
        jSpinnerDepressionMin = new javax.swing.JSpinner();
        jSpinnerDepressionMax = new javax.swing.JSpinner();
        jCheckBoxDepressionTurnable = new javax.swing.JCheckBox();
        groundFactorPanel = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        groundFactorTextField = new com.pellaren.wasa.gui.JDoubleField();
        buttonPanel = new javax.swing.JPanel();
        jLabel8 = new javax.swing.JLabel();
        jButtonOk = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();
        jLabel9 = new javax.swing.JLabel();

        // The panel uses BorderLayout: the antenna picture goes in the center and every control
        // goes in BottomPanel at the bottom.
        setMinimumSize(new java.awt.Dimension(450, 450));
        setPreferredSize(new java.awt.Dimension(470, 450));
        setLayout(new java.awt.BorderLayout());

        antennaImageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        antennaImageLabel.setText(" ");
        // With no size limit, the picture label takes all space left over in the center region.
        antennaImageLabel.setMaximumSize(new java.awt.Dimension(2147483647, 2147483647));
        antennaImageLabel.setMinimumSize(new java.awt.Dimension(300, 150));
        antennaImageLabel.setName("antennaImageLabel"); // NOI18N
        antennaImageLabel.setPreferredSize(new java.awt.Dimension(300, 150));
        add(antennaImageLabel, java.awt.BorderLayout.CENTER);

        BottomPanel.setName("BottomPanel"); // NOI18N
        // Stacks the control rows from top to bottom: position and rotation, beam direction,
        // ground factor, buttons.
        BottomPanel.setLayout(new javax.swing.BoxLayout(BottomPanel, javax.swing.BoxLayout.PAGE_AXIS));

        positionRotationPanel.setName("positionRotationPanel"); // NOI18N
        // Places the position and rotation panels side by side.
        positionRotationPanel.setLayout(new javax.swing.BoxLayout(positionRotationPanel, javax.swing.BoxLayout.LINE_AXIS));

        positionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("OrientationDialog.Position.title"))); // NOI18N
        positionPanel.setName("positionPanel"); // NOI18N
        positionPanel.setLayout(new java.awt.GridBagLayout());

        xPosLabel.setText(bundle.getString("OrientationDialog.Position.NorthSouth.text")); // NOI18N
        xPosLabel.setName("xPosLabel"); // NOI18N
        // Grid of the position panel: column 0 holds the labels, column 1 the input fields and
        // column 2 the "m" unit labels. Rows 0 to 2 follow the order of the labels.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        positionPanel.add(xPosLabel, gridBagConstraints);

        yPosLabel.setText(bundle.getString("OrientationDialog.Position.EastWest.text")); // NOI18N
        yPosLabel.setName("yPosLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        positionPanel.add(yPosLabel, gridBagConstraints);

        yPosTextField.setName("yPosTextField"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // The extra internal width on the first field widens the whole of column 1, because a grid
        // column is as wide as its widest cell.
        gridBagConstraints.ipadx = 59;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        positionPanel.add(yPosTextField, gridBagConstraints);

        xPosTextField.setName("xPosTextField"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        positionPanel.add(xPosTextField, gridBagConstraints);

        jLabel6.setText("m");
        jLabel6.setName("jLabel6"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        positionPanel.add(jLabel6, gridBagConstraints);

        jLabel7.setText("m");
        jLabel7.setName("jLabel7"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        positionPanel.add(jLabel7, gridBagConstraints);

        heightTextField.setName("heightTextField"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        positionPanel.add(heightTextField, gridBagConstraints);

        jLabel1.setText("m");
        jLabel1.setName("jLabel1"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        positionPanel.add(jLabel1, gridBagConstraints);

        heightLabel.setText(bundle.getString("OrientationDialog.Position.Height.text")); // NOI18N
        heightLabel.setName("heightLabel"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        positionPanel.add(heightLabel, gridBagConstraints);

        positionRotationPanel.add(positionPanel);

        rotationPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("OrientationDialog.RotationAngle.title"))); // NOI18N
        rotationPanel.setName("rotationPanel"); // NOI18N
        rotationPanel.setLayout(new java.awt.GridBagLayout());

        // The button group lets only one of the three rotation radios be selected at a time.
        buttonGroup1.add(jRadioButtonRotation90);
        jRadioButtonRotation90.setText("90\u00b0"); // NOI18N
        jRadioButtonRotation90.setName("jRadioButtonRotation90"); // NOI18N
        jRadioButtonRotation90.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonRotation90ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        rotationPanel.add(jRadioButtonRotation90, gridBagConstraints);

        buttonGroup1.add(jRadioButtonRotationCustom);
        jRadioButtonRotationCustom.setText(bundle.getString("OrientationDialog.RotationAngleCustom.text")); // NOI18N
        jRadioButtonRotationCustom.setActionCommand(bundle.getString("OrientationDialog.RotationAngleCustom.text")); // NOI18N
        jRadioButtonRotationCustom.setName("jRadioButtonRotationCustom"); // NOI18N
        jRadioButtonRotationCustom.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonRotationCustomActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // The custom radio and the spinner beside it (weight 0.6) take the extra width, so the
        // spinner gets most of it.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        rotationPanel.add(jRadioButtonRotationCustom, gridBagConstraints);

        buttonGroup1.add(jRadioButtonRotation0);
        jRadioButtonRotation0.setText("0\u00b0"); // NOI18N
        jRadioButtonRotation0.setName("jRadioButtonRotation0"); // NOI18N
        jRadioButtonRotation0.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jRadioButtonRotation0ActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        rotationPanel.add(jRadioButtonRotation0, gridBagConstraints);

        jSpinnerRotationAngle.setName("jSpinnerRotationAngle"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.ipadx = 20;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.6;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        rotationPanel.add(jSpinnerRotationAngle, gridBagConstraints);

        jLabel4.setText("\u00b0");
        jLabel4.setName("jLabel4"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(1, 1, 1, 1);
        rotationPanel.add(jLabel4, gridBagConstraints);

        positionRotationPanel.add(rotationPanel);

        BottomPanel.add(positionRotationPanel);

        beamDirectionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(bundle.getString("OrientationDialog.MainBeamDirection.title"))); // NOI18N
        beamDirectionPanel.setName("beamDirectionPanel"); // NOI18N
        // Three rows of four cells, filled in order. Row one is a blank, "min.", "max." and
        // another blank. Row two holds the azimuth label, the min and max spinners and the
        // checkbox. Row three holds the same for depression.
        beamDirectionPanel.setLayout(new java.awt.GridLayout(3, 4, 3, 3));

        jLabel2.setName("jLabel2"); // NOI18N
        beamDirectionPanel.add(jLabel2);

        jLabelMin.setText("min.");
        jLabelMin.setName("jLabelMin"); // NOI18N
        beamDirectionPanel.add(jLabelMin);

        jLabelMax.setText("max.");
        jLabelMax.setName("jLabelMax"); // NOI18N
        beamDirectionPanel.add(jLabelMax);

        jLabel3.setName("jLabel3"); // NOI18N
        beamDirectionPanel.add(jLabel3);

        jLabelAzimuth.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelAzimuth.setText(bundle.getString("OrientationDialog.Azimuth.text")); // NOI18N
        jLabelAzimuth.setName("jLabelAzimuth"); // NOI18N
        beamDirectionPanel.add(jLabelAzimuth);

        jSpinnerAzimuthMin.setName("jSpinnerAzimuthMin"); // NOI18N
        beamDirectionPanel.add(jSpinnerAzimuthMin);

        jSpinnerAzimuthMax.setName("jSpinnerAzimuthMax"); // NOI18N
        beamDirectionPanel.add(jSpinnerAzimuthMax);

        jCheckBoxAzimuthTurnable.setText(bundle.getString("OrientationDialog.turnable.text")); // NOI18N
        jCheckBoxAzimuthTurnable.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jCheckBoxAzimuthTurnable.setName("jCheckBoxAzimuthTurnable"); // NOI18N
        // Each checkbox has both an item listener and an action listener, and both run the same
        // handler, so a click runs it twice. The handler removes the sync listener before adding
        // it, so it still ends up attached only once.
        jCheckBoxAzimuthTurnable.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxAzimuthTurnableItemStateChanged(evt);
            }
        });
        jCheckBoxAzimuthTurnable.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxAzimuthTurnableActionPerformed(evt);
            }
        });
        beamDirectionPanel.add(jCheckBoxAzimuthTurnable);

        jLabelElevation.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabelElevation.setText(bundle.getString("OrientationDialog.Depression.text")); // NOI18N
        jLabelElevation.setName("jLabelElevation"); // NOI18N
        beamDirectionPanel.add(jLabelElevation);

        jSpinnerDepressionMin.setName("jSpinnerDepressionMin"); // NOI18N
        beamDirectionPanel.add(jSpinnerDepressionMin);

        jSpinnerDepressionMax.setName("jSpinnerDepressionMax"); // NOI18N
        beamDirectionPanel.add(jSpinnerDepressionMax);

        jCheckBoxDepressionTurnable.setText(bundle.getString("OrientationDialog.turnable.text")); // NOI18N
        jCheckBoxDepressionTurnable.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jCheckBoxDepressionTurnable.setName("jCheckBoxDepressionTurnable"); // NOI18N
        jCheckBoxDepressionTurnable.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jCheckBoxDepressionTurnableItemStateChanged(evt);
            }
        });
        jCheckBoxDepressionTurnable.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxDepressionTurnableActionPerformed(evt);
            }
        });
        beamDirectionPanel.add(jCheckBoxDepressionTurnable);

        BottomPanel.add(beamDirectionPanel);

        groundFactorPanel.setName("groundFactorPanel"); // NOI18N

        jLabel5.setText(bundle.getString("OrientationDialog.GroundFactor.text")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N
        groundFactorPanel.add(jLabel5);

        groundFactorTextField.setColumns(10);
        groundFactorTextField.setMinimumSize(new java.awt.Dimension(40, 20));
        groundFactorTextField.setName("groundFactorTextField"); // NOI18N
        // Leaving the field checks the ground factor range and either stores the value or restores
        // the old one.
        groundFactorTextField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                groundFactorTextFieldFocusLost(evt);
            }
        });
        groundFactorPanel.add(groundFactorTextField);

        BottomPanel.add(groundFactorPanel);

        buttonPanel.setName("buttonPanel"); // NOI18N
        // One row with as many equal-width cells as it holds. The blank labels on either side
        // leave OK and Cancel in the middle.
        buttonPanel.setLayout(new java.awt.GridLayout(1, 0));

        jLabel8.setName("jLabel8"); // NOI18N
        buttonPanel.add(jLabel8);

        jButtonOk.setText(bundle.getString("Button.Ok.text")); // NOI18N
        jButtonOk.setMaximumSize(new java.awt.Dimension(65, 23));
        jButtonOk.setMinimumSize(new java.awt.Dimension(65, 23));
        jButtonOk.setName("jButtonOk"); // NOI18N
        jButtonOk.setPreferredSize(new java.awt.Dimension(65, 23));
        jButtonOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOkActionPerformed(evt);
            }
        });
        buttonPanel.add(jButtonOk);

        jButtonCancel.setText(bundle.getString("Button.Cancel.text")); // NOI18N
        jButtonCancel.setName("jButtonCancel"); // NOI18N
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });
        buttonPanel.add(jButtonCancel);

        jLabel9.setName("jLabel9"); // NOI18N
        buttonPanel.add(jLabel9);

        BottomPanel.add(buttonPanel);

        // All controls go at the bottom edge, below the antenna picture.
        add(BottomPanel, java.awt.BorderLayout.PAGE_END);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Null or 0 selects the 0° radio, locks the spinner and sets it to 0. Either 90 or -90 selects
     * the 90° radio, locks the spinner and stores the whole-degree value, so -90 stays -90. Any
     * other angle selects the custom radio and truncates, so 45.7 becomes 45. The custom branch
     * leaves the spinner's enabled state as it is. Selecting a radio in code fires no action
     * event, so the radio handlers do not run again from here.
     */
    private void setPolarizationAngle(java.lang.Double angle) {
        if (angle == null || angle.doubleValue() == 0) {
            jSpinnerRotationAngle.setEnabled(false);
            jRadioButtonRotation0.setSelected(true);
            jSpinnerRotationAngle.setValue(0);
        } else {
            if (angle.doubleValue() == 90 || angle.doubleValue() == -90) {
                jSpinnerRotationAngle.setEnabled(false);
                jRadioButtonRotation90.setSelected(true);
                jSpinnerRotationAngle.setValue(angle.intValue());
            } else {
                jRadioButtonRotationCustom.setSelected(true);
                jSpinnerRotationAngle.setValue(angle.intValue());
            }
        }
    }

    /**
     * Sets the spinner to 0 and locks it, through setPolarizationAngle.
     */
    private void jRadioButtonRotation0ActionPerformed(java.awt.event.ActionEvent evt) {
        jSpinnerRotationAngle.setEnabled(false);
        setPolarizationAngle(0.0);
    }

    /**
     * Reads the model value as text and parses it. An Integer 45 from the rotation spinner becomes
     * 45.0, and a Double passes through unchanged. A null value ends in the NullPointerException
     * catch and gives null, as does unparsable text.
     */
    private Double doubleFromSpinner(javax.swing.JSpinner spinner) {
        try {
            return Double.valueOf(((AbstractSpinnerModel) spinner.getModel()).getValue().toString());
        } catch (NumberFormatException e) {
            return null;
        } catch (NullPointerException npe) {
            return null;
        }
    }

    /**
     * Gives null when the text is null or does not parse as a double, and otherwise the parsed
     * value.
     */
    private Double doubleFromTextField(javax.swing.JTextField tf) {
        try {
            return Double.valueOf(tf.getText());
        } catch (NumberFormatException e) {
            return null;
        } catch (java.lang.NullPointerException npe) {
            return null;
        }
    }

    /**
     * persists changes to memory
     */
    public void updateAntenna() {
        // Writes into the orientation object that the antenna already holds. setData or getData
        // must have supplied a non-null antenna first.
        Orientation orientation = this.antenna.getOrientation();

        // Any null from doubleFromSpinner is passed on to the orientation unchanged.
        orientation.setHorizontalAngleMin(doubleFromSpinner(jSpinnerAzimuthMin));
        orientation.setHorizontalAngleMax(doubleFromSpinner(jSpinnerAzimuthMax));
        orientation.setHorizontalTurnable(jCheckBoxAzimuthTurnable.isSelected());

        orientation.setVerticalAngleMin(doubleFromSpinner(jSpinnerDepressionMin));
        orientation.setVerticalAngleMax(doubleFromSpinner(jSpinnerDepressionMax));
        orientation.setVerticalTurnable(jCheckBoxDepressionTurnable.isSelected());
        // The rotation spinner holds whole degrees, so the stored polarization angle is always
        // whole, for example 45.0.
        orientation.setPolarizationAngle(doubleFromSpinner(jSpinnerRotationAngle));

        orientation.setHeight(this.heightTextField.getValue());
        orientation.setYPos(this.yPosTextField.getValue());
        orientation.setXPos(this.xPosTextField.getValue());

        this.antenna.setOrientation(orientation);
        // The ground factor is copied from the field as it stands. The range check applies only
        // when focus leaves that field.
        this.antenna.setGroundFactor(this.groundFactorTextField.getValue());
    }

    /**
     * The caller learns which button was pressed by calling isConfirmed after the parent window is
     * hidden.
     */
    private void jButtonOkActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOkActionPerformed
        setConfirmed(true);
        this.parent.setVisible(false);
    }//GEN-LAST:event_jButtonOkActionPerformed

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonCancelActionPerformed
        setConfirmed(false);
        this.parent.setVisible(false);
    }//GEN-LAST:event_jButtonCancelActionPerformed

    /**
     * Sets the spinner to 90 and locks it, through setPolarizationAngle.
     */
    private void jRadioButtonRotation90ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonRotation90ActionPerformed
        jSpinnerRotationAngle.setEnabled(false);
        setPolarizationAngle(90.0);
    }//GEN-LAST:event_jRadioButtonRotation90ActionPerformed

    /**
     * Checked: detaches the sync listener and lets max be edited on its own. Cleared: the range
     * collapses to a single angle. For example, with min 30 and max 120, clearing the box sets max
     * to 30, and a later change of min to 45 moves max to 45 as well.
     */
    private void jCheckBoxAzimuthTurnableActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxAzimuthTurnableActionPerformed
        if (jCheckBoxAzimuthTurnable.isSelected()) {
            System.out.println("AzimuthTurnable event: yes");
            jSpinnerAzimuthMin.removeChangeListener(azimuthSpinnerSyncListener);
            jSpinnerAzimuthMax.setEnabled(true);
        } else {
            System.out.println("AzimuthTurnable event: no");
            // removed first, so the listener is attached once however often this runs
            jSpinnerAzimuthMin.removeChangeListener(azimuthSpinnerSyncListener);
            jSpinnerAzimuthMin.addChangeListener(azimuthSpinnerSyncListener);
            jSpinnerAzimuthMax.setValue(jSpinnerAzimuthMin.getValue());
            jSpinnerAzimuthMax.setEnabled(false);
        }
    }//GEN-LAST:event_jCheckBoxAzimuthTurnableActionPerformed

    /**
     * Same rule for the depression pair: checked frees max, and cleared makes max equal min and
     * keeps it following min.
     */
    private void jCheckBoxDepressionTurnableActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxDepressionTurnableActionPerformed
        if (jCheckBoxDepressionTurnable.isSelected()) {
            jSpinnerDepressionMax.setEnabled(true);
            jSpinnerDepressionMin.removeChangeListener(depressionSpinnerSyncListener);
        } else {
            jSpinnerDepressionMin.removeChangeListener(depressionSpinnerSyncListener);
            jSpinnerDepressionMin.addChangeListener(depressionSpinnerSyncListener);
            jSpinnerDepressionMax.setValue(jSpinnerDepressionMin.getValue());
            jSpinnerDepressionMax.setEnabled(false);
        }
    }//GEN-LAST:event_jCheckBoxDepressionTurnableActionPerformed

    /**
     * Also fires when setData calls setSelected and the state changes, which keeps the spinners in
     * line with the loaded value.
     */
    private void jCheckBoxDepressionTurnableItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jCheckBoxDepressionTurnableItemStateChanged
        jCheckBoxDepressionTurnableActionPerformed(null);
    }//GEN-LAST:event_jCheckBoxDepressionTurnableItemStateChanged

    private void jCheckBoxAzimuthTurnableItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_jCheckBoxAzimuthTurnableItemStateChanged
        jCheckBoxAzimuthTurnableActionPerformed(null);
    }//GEN-LAST:event_jCheckBoxAzimuthTurnableItemStateChanged

    /**
     * Unlocks the spinner and keeps its current value. The new angle reaches the antenna only at
     * the next updateAntenna.
     */
    private void jRadioButtonRotationCustomActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jRadioButtonRotationCustomActionPerformed
        jSpinnerRotationAngle.setEnabled(true);
    }//GEN-LAST:event_jRadioButtonRotationCustomActionPerformed

    /**
     * Values from 1.3 to 2.0 inclusive go straight into the antenna. Anything else puts the
     * antenna's current value back in the field, so 2.5 is replaced by the previous factor. This
     * path sends no report to the parent GUI.
     */
    private void groundFactorTextFieldFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_groundFactorTextFieldFocusLost
        Double groundFactor = this.groundFactorTextField.getValue();
        if (groundFactor >= 1.3 && groundFactor <= 2.0) {
            this.antenna.setGroundFactor(groundFactor);
        } else {
            this.groundFactorTextField.setValue(this.antenna.getGroundFactor());
        }
    }//GEN-LAST:event_groundFactorTextFieldFocusLost

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel BottomPanel;
    private javax.swing.JLabel antennaImageLabel;
    private javax.swing.JPanel beamDirectionPanel;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel groundFactorPanel;
    /**
     * The ground factor, height and position fields are JDoubleField, whose getValue and setValue
     * carry the numbers between these fields and the antenna.
     */
    private com.pellaren.wasa.gui.JDoubleField groundFactorTextField;
    private javax.swing.JLabel heightLabel;
    private com.pellaren.wasa.gui.JDoubleField heightTextField;
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonOk;
    private javax.swing.JCheckBox jCheckBoxAzimuthTurnable;
    private javax.swing.JCheckBox jCheckBoxDepressionTurnable;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JLabel jLabelAzimuth;
    private javax.swing.JLabel jLabelElevation;
    private javax.swing.JLabel jLabelMax;
    private javax.swing.JLabel jLabelMin;
    private javax.swing.JRadioButton jRadioButtonRotation0;
    private javax.swing.JRadioButton jRadioButtonRotation90;
    private javax.swing.JRadioButton jRadioButtonRotationCustom;
    /**
     * Each min and max pair forms one range. The max spinner of a pair is disabled and follows its
     * min spinner while the pair's "turnable" box is cleared.
     */
    private javax.swing.JSpinner jSpinnerAzimuthMax;
    private javax.swing.JSpinner jSpinnerAzimuthMin;
    private javax.swing.JSpinner jSpinnerDepressionMax;
    private javax.swing.JSpinner jSpinnerDepressionMin;
    private javax.swing.JSpinner jSpinnerRotationAngle;
    private javax.swing.JPanel positionPanel;
    private javax.swing.JPanel positionRotationPanel;
    private javax.swing.JPanel rotationPanel;
    private javax.swing.JLabel xPosLabel;
    private com.pellaren.wasa.gui.JDoubleField xPosTextField;
    private javax.swing.JLabel yPosLabel;
    private com.pellaren.wasa.gui.JDoubleField yPosTextField;
    // End of variables declaration//GEN-END:variables

    public class SpinnerSyncListener implements ChangeListener {

        /**
         * The spinner that receives every value from the spinner this listener is attached to.
         */
        JSpinner syncTo;

        public SpinnerSyncListener(JSpinner spinner) {
            this.syncTo = spinner;
        }

        /**
         * Copies the source spinner's value into the target spinner. If the value differs, the
         * target fires its own change listeners, which in an embedded panel leads to a report.
         */
        public void stateChanged(ChangeEvent evt) {
            JSpinner spinner = (JSpinner) evt.getSource();
            Object value = spinner.getValue();
            syncTo.setValue(value);
        }
    }
}
