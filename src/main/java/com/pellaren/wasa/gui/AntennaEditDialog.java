package com.pellaren.wasa.gui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EnumMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal editor for an antenna model: maker, model, type, info, image type and the per frequency
 * gain, half-power beam widths and side lobe data. The frequency data is edited on a copy and
 * written into the model only on OK, so Cancel leaves the model as it was.
 */
public class AntennaEditDialog extends EscapeDialog {

    private final ResourceBundle bundle = WasaApp.getResources();
    private boolean confirmed;
    private AntennaModel model;
    /**
     * Working copy of the model's frequency data. Its maps are new, but SideLobeData values are
     * shared with the model until replaced by edited copies, so they must never be changed here.
     */
    private FrequencyDataList freqData;
    /** Frequencies in the order of the list rows. */
    private DefaultListModel<Double> freqListModel = new DefaultListModel<Double>();
    private Map<AntennaModel.Type, ImageIcon> typeIcons = new EnumMap<AntennaModel.Type, ImageIcon>(AntennaModel.Type.class);

    private JTextField makerField = new JTextField(20);
    private JTextField modelField = new JTextField(20);
    private JTextField typeField = new JTextField(20);
    private JTextField infoField = new JTextField(20);
    private JComboBox<AntennaModel.Type> imageTypeCombo = new JComboBox<AntennaModel.Type>(AntennaModel.Type.values());
    private JList<Double> freqList = new JList<Double>(freqListModel);
    private JTextField frequencyField = new JTextField(8);
    private JTextField gainField = new JTextField(8);
    private JTextField eHPBWField = new JTextField(8);
    private JTextField hHPBWField = new JTextField(8);
    private JButton addButton = new JButton();
    private JButton deleteButton = new JButton();
    private JButton sideLobeButton = new JButton();

    public AntennaEditDialog(Window parent) {
        super(parent, WasaApp.getResources().getString("AntennaEditor.title"), true);
        for (AntennaModel.Type t : AntennaModel.Type.values()) {
            typeIcons.put(t, AntennaModel.getTypeImageIcon(t, 48, 32));
        }
        initComponents();
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    /**
     * Shows am in the form. am is changed in place, but only when OK is pressed.
     */
    public void setData(AntennaModel am) {
        this.model = am;
        makerField.setText(am.getMakerName());
        modelField.setText(am.getModelName());
        typeField.setText(am.getType());
        infoField.setText(am.getInfo());
        imageTypeCombo.setSelectedItem(am.getImageType());
        freqData = new FrequencyDataList(am.getFrequencyData());
        refreshFrequencyList();
    }

    private void initComponents() {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());

        // Antenna description
        JPanel antennaPanel = new JPanel(new GridBagLayout());
        antennaPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("AntennaEditor.Antenna.title")));
        imageTypeCombo.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value != null) {
                    AntennaModel.Type t = (AntennaModel.Type) value;
                    setText(AntennaModel.getTypeString(t));
                    setIcon(typeIcons.get(t));
                }
                return this;
            }
        });
        addRow(antennaPanel, 0, "AntennaEditor.MakerLabel.text", makerField, null);
        addRow(antennaPanel, 1, "AntennaEditor.ModelLabel.text", modelField, null);
        addRow(antennaPanel, 2, "AntennaEditor.TypeLabel.text", typeField, null);
        addRow(antennaPanel, 3, "AntennaEditor.ImageTypeLabel.text", imageTypeCombo, null);
        addRow(antennaPanel, 4, "AntennaEditor.InfoLabel.text", infoField, null);
        getContentPane().add(antennaPanel, constraints(0, 0, GridBagConstraints.HORIZONTAL, 4));

        // Frequency data: list on the left, entry fields and buttons on the right
        JPanel frequencyPanel = new JPanel(new GridBagLayout());
        frequencyPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("AntennaEditor.Frequencies.title")));
        freqList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        freqList.setVisibleRowCount(10);
        freqList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                setText(freqData.getFrequencyInfo((Double) value));
                return this;
            }
        });
        freqList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                freqListValueChanged(evt);
            }
        });
        JScrollPane scrollPane = new JScrollPane(freqList);
        scrollPane.setPreferredSize(new java.awt.Dimension(420, 200));
        GridBagConstraints gridBagConstraints = constraints(0, 0, GridBagConstraints.BOTH, 1);
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        frequencyPanel.add(scrollPane, gridBagConstraints);

        JPanel controlsPanel = new JPanel(new GridBagLayout());
        controlsPanel.setBorder(BorderFactory.createEtchedBorder());
        addRow(controlsPanel, 0, "AntennaEditor.FrequencyLabel.text", frequencyField, "MHz");
        addRow(controlsPanel, 1, "AntennaEditor.GainLabel.text", gainField, "dBi");
        addRow(controlsPanel, 2, "AntennaEditor.EPlaneHPBWLabel.text", eHPBWField, "\u00b0");
        addRow(controlsPanel, 3, "AntennaEditor.HPlaneHPBWLabel.text", hHPBWField, "\u00b0");

        addButton.setText(bundle.getString("AntennaEditor.Button.AddReplace.text"));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });
        controlsPanel.add(addButton, constraints(0, 4, GridBagConstraints.HORIZONTAL, 3));

        deleteButton.setText(bundle.getString("AntennaEditor.Button.Delete.text"));
        deleteButton.setEnabled(false);
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });
        controlsPanel.add(deleteButton, constraints(0, 5, GridBagConstraints.HORIZONTAL, 3));

        sideLobeButton.setText(bundle.getString("AntennaEditor.Button.SideLobeData.text"));
        sideLobeButton.setEnabled(false);
        sideLobeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sideLobeButtonActionPerformed(evt);
            }
        });
        controlsPanel.add(sideLobeButton, constraints(0, 6, GridBagConstraints.HORIZONTAL, 3));

        gridBagConstraints = constraints(1, 0, GridBagConstraints.HORIZONTAL, 1);
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        frequencyPanel.add(controlsPanel, gridBagConstraints);
        gridBagConstraints = constraints(0, 1, GridBagConstraints.BOTH, 4);
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(frequencyPanel, gridBagConstraints);

        // OK and Cancel
        JPanel buttonPanel = new JPanel(new FlowLayout());
        JButton okButton = new JButton(bundle.getString("Button.Ok.text"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(okButton);
        JButton cancelButton = new JButton(bundle.getString("Button.Cancel.text"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelButton);
        getContentPane().add(buttonPanel, constraints(0, 2, GridBagConstraints.NONE, 4));

        pack();
    }

    private GridBagConstraints constraints(int x, int y, int fill, int insets) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = x;
        gridBagConstraints.gridy = y;
        gridBagConstraints.fill = fill;
        gridBagConstraints.insets = new Insets(insets, insets, insets, insets);
        return gridBagConstraints;
    }

    /**
     * Adds a label from the bundle key, the field and, if given, a unit label in one row.
     */
    private void addRow(JPanel panel, int row, String key, Component field, String unit) {
        GridBagConstraints gridBagConstraints = constraints(0, row, GridBagConstraints.NONE, 2);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel(bundle.getString(key)), gridBagConstraints);
        gridBagConstraints = constraints(1, row, GridBagConstraints.HORIZONTAL, 2);
        gridBagConstraints.weightx = 1.0;
        panel.add(field, gridBagConstraints);
        if (unit != null) {
            gridBagConstraints = constraints(2, row, GridBagConstraints.NONE, 2);
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            panel.add(new JLabel(unit), gridBagConstraints);
        }
    }

    /**
     * Rebuilds the list from the key set of the working copy, in ascending frequency order, and
     * selects f if it is listed.
     */
    private void refreshFrequencyList(Double f) {
        freqListModel.clear();
        for (Double d : freqData.keySet()) {
            freqListModel.addElement(d);
        }
        freqList.setSelectedValue(f, true);
    }

    private void refreshFrequencyList() {
        refreshFrequencyList(null);
    }

    private static String format(Double d) {
        return d == null ? "" : d.toString();
    }

    /**
     * Parses the field; an empty field gives null. A decimal comma is accepted as a point.
     * Throws NumberFormatException after showing an error for text that is not a number.
     */
    private Double parse(JTextField field) {
        String s = field.getText().trim().replace(',', '.');
        if (s.isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            ErrorWindow.show(this, String.format(bundle.getString("AntennaEditor.Error.NotANumber.text"), field.getText()));
            field.requestFocusInWindow();
            throw e;
        }
    }

    /**
     * Stores v for f in the map, or removes f from it when v is null.
     */
    private static <T> void putOrRemove(TreeMap<Double, T> map, Double f, T v) {
        if (v == null) {
            map.remove(f);
        } else {
            map.put(f, v);
        }
    }

    private void freqListValueChanged(ListSelectionEvent evt) {
        if (evt.getValueIsAdjusting()) {
            return;
        }
        Double f = freqList.getSelectedValue();
        deleteButton.setEnabled(f != null);
        sideLobeButton.setEnabled(f != null);
        if (f != null) {
            frequencyField.setText(format(f));
            gainField.setText(format(freqData.getGain(f)));
            eHPBWField.setText(format(freqData.getEPlaneHPBW().get(f)));
            hHPBWField.setText(format(freqData.getHPlaneHPBW().get(f)));
        }
    }

    /**
     * Adds the frequency in the frequency field or replaces its gain and beam widths. An empty
     * gain or beam width field removes that value for the frequency.
     */
    private void addButtonActionPerformed(ActionEvent evt) {
        Double f, gain, eHPBW, hHPBW;
        try {
            f = parse(frequencyField);
            gain = parse(gainField);
            eHPBW = parse(eHPBWField);
            hHPBW = parse(hHPBWField);
        } catch (NumberFormatException e) {
            return;
        }
        if (f == null) {
            return;
        }
        putOrRemove(freqData.getGainList(), f, gain);
        putOrRemove(freqData.getEPlaneHPBW(), f, eHPBW);
        putOrRemove(freqData.getHPlaneHPBW(), f, hHPBW);
        refreshFrequencyList(f);
    }

    private void deleteButtonActionPerformed(ActionEvent evt) {
        Double f = freqList.getSelectedValue();
        if (f != null) {
            freqData.remove(f);
            refreshFrequencyList();
        }
    }

    /**
     * Opens the side lobe editor on copies of the selected frequency's E- and H-plane data. The
     * copies replace the data only when the side lobe editor is confirmed; an empty plane is
     * removed.
     */
    private void sideLobeButtonActionPerformed(ActionEvent evt) {
        Double f = freqList.getSelectedValue();
        if (f == null) {
            return;
        }
        SideLobeData ePlane = copy(freqData.getEPlaneSLD().get(f));
        SideLobeData hPlane = copy(freqData.getHPlaneSLD().get(f));
        SideLobeDataEditor editor = new SideLobeDataEditor(this, true);
        editor.setLocationRelativeTo(this);
        editor.setConfirmed(false);
        editor.setePlane(ePlane);
        editor.sethPlane(hPlane);
        editor.setVisible(true);
        if (editor.isConfirmed()) {
            putOrRemove(freqData.getEPlaneSLD(), f, ePlane.getAngleAttenuation().isEmpty() ? null : ePlane);
            putOrRemove(freqData.getHPlaneSLD(), f, hPlane.getAngleAttenuation().isEmpty() ? null : hPlane);
            refreshFrequencyList(f);
        }
        editor.dispose();
    }

    /**
     * Returns a new SideLobeData with a copy of sld's angles, or an empty one for null.
     */
    private static SideLobeData copy(SideLobeData sld) {
        SideLobeData c = new SideLobeData();
        if (sld != null) {
            c.setAngleAttenuation(new TreeMap<Double, Double>(sld.getAngleAttenuation()));
        }
        return c;
    }

    /**
     * Writes the form and the edited frequency data into the model and hides the dialog, so the
     * caller can read isConfirmed() after setVisible(true) returns.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        model.setMakerName(makerField.getText());
        model.setModelName(modelField.getText());
        model.setType(typeField.getText());
        model.setInfo(infoField.getText());
        model.setImageType((AntennaModel.Type) imageTypeCombo.getSelectedItem());
        model.setFrequencyData(freqData);
        setConfirmed(true);
        setVisible(false);
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        setConfirmed(false);
        setVisible(false);
    }
}
