/*
 * Swing panel that lets the user pick an antenna model by maker, model name and frequency, and
 * writes the choice into an Antenna object supplied through setData. Three list models are rebuilt
 * in a cascade: makers from the shared AntennaModelList, filtered by the search field, then the
 * selected maker's models, then that model's frequencies. Each selection handler refills the next
 * list and writes the chosen model or frequency into the antenna. Clearing a list fires its
 * selection listener, so code that rebuilds the lists first detaches the antenna to keep the
 * cascade from nulling its fields. In standalone mode add, edit, delete, save and OK/Cancel are
 * shown; otherwise they are hidden and selection changes notify a WasaGUIInterface listener.
 */
package com.pellaren.wasa.gui;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Extends JPanel rather than a window, so a host window passed as parent displays it; OK and
 * Cancel hide that window rather than this panel.
 */
public class AntennaSelectDialog extends JPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Host window, hidden by OK and Cancel and used as owner for the edit dialog and error message
     * boxes.
     */
    Window parent;
    /**
     * Antenna being configured; set by setData and updated in place by the selection handlers with
     * the chosen model and frequency. While it is null the handlers only rebuild lists and labels.
     */
    private Antenna antenna;
    /**
     * True while the search field has text; updateMakerList and updateModelList apply the text
     * filter only when it is set.
     */
    private boolean antennasFiltered = false;
    /**
     * When standalone is false this must be set through addListener before any selection, since
     * both notifying handlers call it without a null check.
     */
    private WasaGUIInterface globalChangeTrigger; // to signal GUI changes
    private boolean standalone = true; // When true, selecting a new antenna does not cause global change
    /**
     * Shared instance holding the known antenna models; maker and model names are read from it,
     * and add, edit, delete, load, save and import all go through it.
     */
    private AntennaModelList antennaModelList = AntennaModelList.getInstance();
    /**
     * Backing models for the three lists; maker and model entries are Strings and frequency
     * entries are Doubles, matching the casts in the handlers.
     */
    private DefaultListModel makerListModel = new DefaultListModel();
    private DefaultListModel modelListModel = new DefaultListModel();
    private DefaultListModel frequencyListModel = new DefaultListModel();
    /**
     * Set true only by OK once a maker and model are selected, and false by Cancel; it can be read
     * through isConfirmed after the host window is hidden.
     */
    protected boolean confirmed;
    /**
     * Used for text built at run time; initComponents instead loads a bundle by name into a local
     * variable that shadows this field.
     */
    private final ResourceBundle bundle = WasaApp.getResources();

    /**
     * Creates the antenna selection panel.
     */
    public AntennaSelectDialog(Window parent, boolean standalone) {
        this.parent = parent;
        this.standalone = standalone;

        // Must run first, because every statement below uses the components it creates.
        initComponents();
        // Clears the placeholder texts set in initComponents; the labels are filled only once a
        // model or frequency is selected.
        antennaInfoLabel.setText(null);
        jLabelGain.setText(null);
        jLabelHPBW.setText(null);
        jButtonImport.setVisible(false);
        // Embedded use: only the search field, the three lists, the info labels and the load
        // button stay visible.
        if (!standalone) {
            okButton.setVisible(false);
            cancelButton.setVisible(false);
            addAntennaButton.setVisible(false);
            editAntennaButton.setVisible(false);
            deleteAntennaButton.setVisible(false);
            jButtonSave.setVisible(false);
            jButtonImport.setVisible(false);
            ownAntennaLabel.setVisible(false);
        }
        manufacturerList.setModel(makerListModel);
        modelList.setModel(modelListModel);
        frequencyList.setModel(frequencyListModel);
        // Edit and delete stay disabled until modelListValueChanged sees a selected model.
        editAntennaButton.setEnabled(false);
        deleteAntennaButton.setEnabled(false);

        // Clear the search field
        searchTexfield.setText("");
        searchTexfield.addKeyListener(new KeyListener() {       // update the filter on every key release
            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }

            public void keyReleased(KeyEvent e) {
                // Tab moves focus to the maker list instead of refiltering, so the user can leave
                // the field by keyboard.
                if (e.getKeyChar() == '\t') {
                    manufacturerList.requestFocus();
                } else {
                    // Refilters with the current text; the handler does not read its event
                    // argument, so null is accepted.
                    searchTexfieldActionPerformed(null);
                    searchTexfield.requestFocus();  // the cleared lists take the focus otherwise
                }
            }
        });
    }

    /**
     * @return the data
     */
    public Antenna getData() {
        return antenna;
    }

    /**
     * @param data the data to set
     */
    public void setData(Antenna data) {
        // A previous antenna is dropped before the lists are cleared so the selection events fired
        // by clearing do not write into it.
        if (antenna != null) {
            // Clean up
            antenna = null;
            updateMakerList();
        }
        // data must not be null: its toString is called here and selectListData reads its model.
        System.out.println("AntennaSelectDialog.setData: " + data.toString());
        antenna = data;
        // Rebuilds the lists and selects the new antenna's maker, model and frequency.
        selectListData();
    }

    /**
     * Rebuilds the maker list from scratch, then selects in order the maker, model and frequency
     * stored in antenna, so each selection event fills the next list before it is searched. Stops
     * at the first level that has no value or no match. Requires antenna to be non-null.
     */
    private void selectListData() {
        System.out.println("selectListData: clearing selections");
        // The antenna is taken off while the lists are cleared, as in setData, so that the
        // selection events do not set its model and frequency to null.
        Antenna a = antenna;
        antenna = null;
        updateMakerList();
        antenna = a;

        System.out.println("selectListData: making selections");
        AntennaModel am = antenna.getModel();
        // Read before any selection, because selecting the model rebuilds the frequency list and
        // updateFreqDepLabels then writes the then-selected frequency, possibly null, back into
        // the antenna.
        Double f = antenna.getFrequency();
        if (am == null) {
            return;
        }
        System.out.println("selectListData: selecting maker " + am.getMakerName() + " (for model " + am.getModelName() + ")");
        // Selecting the maker fires manufacturerListValueChanged, which fills the model list the
        // next step searches; true scrolls the entry into view.
        manufacturerList.setSelectedValue(am.getMakerName(), true);
        // The maker can be absent, for example when the search filter hides it.
        if (manufacturerList.isSelectionEmpty()) {
            System.out.println("selectListData: could not select maker");
            return;
        }

        System.out.println("selectListData: selecting model " + am.getModelName());
        // Non-internal models are listed with a trailing "*"
        if (am.getInternal()) {
            modelList.setSelectedValue(am.getModelName(), true);
        } else {
            modelList.setSelectedValue(am.getModelName() + "*", true);
        }
        // The model selection fires modelListValueChanged, which sets the antenna's model from the
        // list and rebuilds the frequency list, restoring the old frequency when it is still
        // offered.
        if (modelList.isSelectionEmpty()) {
            System.out.println("selectListData: could not select model");
            return;
        }
        if (f == null) {
            return;
        }

        System.out.println("selectListData: selecting frequency " + f);
        // Matching uses Double.equals, so the stored value must equal a listed frequency exactly;
        // 5.8 matches only an entry whose value is exactly 5.8.
        frequencyList.setSelectedValue(f, true);
        if (frequencyList.isSelectionEmpty()) {
            System.out.println("selectListData: could not select frequency");
        }
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    /**
     * Called from within the constructor to initialize the form.
     */
    private void initComponents() {

        // Builds the layout top to bottom: search row, the three selection lists side by side, an
        // area with info labels and button columns, and the OK/Cancel row.
        searchPanel = new javax.swing.JPanel();
        searchLabel = new javax.swing.JLabel();
        searchTexfield = new javax.swing.JTextField();
        selectPanel = new javax.swing.JPanel();
        manufacturerPanel = new javax.swing.JPanel();
        manufacturerScrollPane = new javax.swing.JScrollPane();
        manufacturerList = new javax.swing.JList();
        modelListPanel = new javax.swing.JPanel();
        modelListScrollPane = new javax.swing.JScrollPane();
        modelList = new javax.swing.JList();
        frequencyPanel = new javax.swing.JPanel();
        FrequencyScrollPane = new javax.swing.JScrollPane();
        frequencyList = new javax.swing.JList();
        extraPanel = new javax.swing.JPanel();
        labelPanel = new javax.swing.JPanel();
        antennaInfoLabel = new javax.swing.JLabel();
        jLabelGain = new javax.swing.JLabel();
        jLabelHPBW = new javax.swing.JLabel();
        antennaButtonPanel = new javax.swing.JPanel();
        addAntennaButton = new javax.swing.JButton();
        editAntennaButton = new javax.swing.JButton();
        deleteAntennaButton = new javax.swing.JButton();
        fileOperationsPanel = new javax.swing.JPanel();
        jButtonLoad = new javax.swing.JButton();
        jButtonSave = new javax.swing.JButton();
        jButtonImport = new javax.swing.JButton();
        ownAntennaLabel = new javax.swing.JLabel();
        okCancelPanel = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        setMaximumSize(new java.awt.Dimension(32768, 32768));
        setMinimumSize(new java.awt.Dimension(500, 420));
        setPreferredSize(new java.awt.Dimension(500, 420));
        // The panel stacks those four rows vertically along the page axis.
        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.PAGE_AXIS));

        searchPanel.setMinimumSize(new java.awt.Dimension(252, 37));
        searchPanel.setPreferredSize(new java.awt.Dimension(1034, 77));
        searchPanel.setLayout(new java.awt.GridBagLayout());

        // Every key below is looked up in this bundle; a missing key throws
        // MissingResourceException while the panel is built.
        ResourceBundle bundle = ResourceBundle.getBundle("com/pellaren/wasa/gui/Bundle");
        searchLabel.setText(bundle.getString("AntennaSelectDialog.searchLabel.text"));
        searchPanel.add(searchLabel, new java.awt.GridBagConstraints());
        searchLabel.getAccessibleContext().setAccessibleName(bundle.getString("AntennaSelectDialog.searchLabel.txt"));

        searchTexfield.setColumns(80);
        // The text set here from the bundle is replaced by an empty string in the constructor, so
        // filtering starts off.
        searchTexfield.setText(bundle.getString("AntennaSelectDialog.searchTexfield.text"));
        searchTexfield.setMinimumSize(new java.awt.Dimension(200, 30));
        // Enter runs the same filter as the key listener added in the constructor.
        searchTexfield.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                searchTexfieldActionPerformed(evt);
            }
        });
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridwidth = 6;
        searchPanel.add(searchTexfield, gridBagConstraints);

        add(searchPanel);

        selectPanel.setMaximumSize(new java.awt.Dimension(40000, 7000000));
        selectPanel.setMinimumSize(new java.awt.Dimension(400, 185));
        selectPanel.setPreferredSize(new java.awt.Dimension(400, 700));
        // One row with as many columns as children, so the maker, model and frequency lists share
        // the width equally.
        selectPanel.setLayout(new java.awt.GridLayout(1, 0, 2, 2));

        // Font style 1 is Font.BOLD, giving bold 11-point titles.
        manufacturerPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("AntennaSelectDialog.Manufacturer.text"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11)));
        manufacturerPanel.setName("");
        manufacturerPanel.setLayout(new javax.swing.BoxLayout(manufacturerPanel, javax.swing.BoxLayout.LINE_AXIS));

        manufacturerScrollPane.setPreferredSize(new java.awt.Dimension(80, 132));

        // Single selection matters because every handler reads only getSelectedValue.
        manufacturerList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        manufacturerList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                manufacturerListValueChanged(evt);
            }
        });
        manufacturerScrollPane.setViewportView(manufacturerList);

        manufacturerPanel.add(manufacturerScrollPane);

        selectPanel.add(manufacturerPanel);

        modelListPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("AntennaSelectDialog.ModelName.text"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11)));
        modelListPanel.setPreferredSize(new java.awt.Dimension(180, 460));
        modelListPanel.setLayout(new javax.swing.BoxLayout(modelListPanel, javax.swing.BoxLayout.LINE_AXIS));

        modelList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        modelList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                modelListValueChanged(evt);
            }
        });
        modelListScrollPane.setViewportView(modelList);

        modelListPanel.add(modelListScrollPane);

        selectPanel.add(modelListPanel);
        modelListPanel.getAccessibleContext().setAccessibleName("Model List");

        frequencyPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("AntennaSelectDialog.Frequency.text"), javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", 1, 11)));
        frequencyPanel.setLayout(new javax.swing.BoxLayout(frequencyPanel, javax.swing.BoxLayout.LINE_AXIS));

        frequencyList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        frequencyList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                frequencyListValueChanged(evt);
            }
        });
        FrequencyScrollPane.setViewportView(frequencyList);

        frequencyPanel.add(FrequencyScrollPane);

        selectPanel.add(frequencyPanel);

        add(selectPanel);

        extraPanel.setMaximumSize(new java.awt.Dimension(410, 350));
        extraPanel.setPreferredSize(new java.awt.Dimension(410, 350));
        extraPanel.setLayout(new java.awt.GridBagLayout());

        labelPanel.setMinimumSize(new java.awt.Dimension(215, 50));
        labelPanel.setPreferredSize(new java.awt.Dimension(95, 50));
        labelPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 20, 5));

        antennaInfoLabel.setText("antenna info");
        labelPanel.add(antennaInfoLabel);

        jLabelGain.setText("gain label");
        jLabelGain.setFocusable(false);
        jLabelGain.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        jLabelGain.setInheritsPopupMenu(false);
        labelPanel.add(jLabelGain);

        jLabelHPBW.setText("HPBW");
        jLabelHPBW.setFocusable(false);
        jLabelHPBW.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        jLabelHPBW.setInheritsPopupMenu(false);
        labelPanel.add(jLabelHPBW);

        // Row 0 of the extra area: the info, gain and HPBW labels span all three columns.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 200;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        extraPanel.add(labelPanel, gridBagConstraints);

        // Three stacked rows for add, edit and delete.
        antennaButtonPanel.setLayout(new java.awt.GridLayout(3, 1, 2, 2));

        addAntennaButton.setText(bundle.getString("AntennaSelectDialog.addAntennaButton.text"));
        addAntennaButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addAntennaButtonActionPerformed(evt);
            }
        });
        antennaButtonPanel.add(addAntennaButton);

        editAntennaButton.setText(bundle.getString("AntennaSelectDialog.editAntennaButton.text"));
        editAntennaButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editAntennaButtonActionPerformed(evt);
            }
        });
        antennaButtonPanel.add(editAntennaButton);

        deleteAntennaButton.setText(bundle.getString("AntennaSelectDialog.deleteAntennaButton.text"));
        deleteAntennaButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteAntennaButtonActionPerformed(evt);
            }
        });
        antennaButtonPanel.add(deleteAntennaButton);

        // Row 1, column 0 holds the antenna buttons; column 1 holds the own-antenna label and
        // column 2 the file buttons.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        extraPanel.add(antennaButtonPanel, gridBagConstraints);

        // Load, save and import, stacked in three rows.
        fileOperationsPanel.setLayout(new java.awt.GridLayout(3, 1, 2, 2));

        jButtonLoad.setText(bundle.getString("Button.Load.text"));
        jButtonLoad.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonLoadActionPerformed(evt);
            }
        });
        fileOperationsPanel.add(jButtonLoad);

        jButtonSave.setText(bundle.getString("Button.Save.text"));
        jButtonSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });
        fileOperationsPanel.add(jButtonSave);

        jButtonImport.setText(bundle.getString("Button.Import.text"));
        jButtonImport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonImportActionPerformed(evt);
            }
        });
        fileOperationsPanel.add(jButtonImport);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.2;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 2, 2);
        extraPanel.add(fileOperationsPanel, gridBagConstraints);

        ownAntennaLabel.setText(bundle.getString("AntennaSelectDialog.lbOwnAntenna.text"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        extraPanel.add(ownAntennaLabel, gridBagConstraints);

        add(extraPanel);

        okButton.setText(bundle.getString("Button.Ok.text"));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        okCancelPanel.add(okButton);

        cancelButton.setText(bundle.getString("Button.Cancel.text"));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        okCancelPanel.add(cancelButton);

        add(okCancelPanel);
    }

    /**
     * OK requires a maker and a model but not a frequency; it records confirmation and hides the
     * host window, leaving the chosen values in antenna.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        System.out.println(getClass().getSimpleName() + ": OK pressed");
        if (manufacturerList.getSelectedValue() == null) {
            ErrorWindow.show(this, "No manufacturer selected");
        } else if (modelList.getSelectedValue() == null) {
            ErrorWindow.show(this, "No model selected");
        } else {
            setConfirmed(true);
            parent.setVisible(false);
        }

    }

    /**
     * Opens an AntennaEditDialog on am and returns whether the user confirmed, read once
     * setVisible(true) has returned; the caller keeps using the same am object afterwards.
     */
    private boolean editAntenna(AntennaModel am) {
        AntennaEditDialog d = new AntennaEditDialog(parent);
        d.setLocationRelativeTo(this);
        // Reset so that any close other than a confirmation counts as cancel.
        d.setConfirmed(false);
        d.setData(am);
        d.setVisible(true);

        if (d.isConfirmed()) {
            System.out.println("editAntenna: OK, maker " + am.getMakerName() + " model " + am.getModelName());
            return true;
        } else {
            System.out.println("editAntenna: canceled");
            d.setVisible(false);
            return false;
        }
    }

    /**
     * Creates a blank model, lets the user fill it in the edit dialog and, if confirmed, stores it
     * in the shared list and makes it the antenna's model. Requires antenna to be non-null, which
     * setData provides.
     */
    private void addAntennaButtonActionPerformed(java.awt.event.ActionEvent evt) {
        AntennaModel am = new AntennaModel();
        if (editAntenna(am)) {
            try {
                antennaModelList.addAntenna(am);
            } catch (IOException ex) {
                // An IOException is only reported; the model is still assigned to the antenna
                // below.
                JOptionPane.showMessageDialog(parent, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
            }
            antenna.setModel(am);
            // Rebuilds the lists so the new maker and model appear and are selected.
            selectListData();
        }
    }

    /**
     * Cancel records that the choice was not confirmed and hides the host window; values the
     * selection handlers already wrote into antenna are left as they are.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        System.out.println(getClass().getSimpleName() + ": cancel pressed");
        setConfirmed(false);
        parent.setVisible(false);
    }

    /**
     * Works on a copy of the antenna's current model, so a cancelled edit leaves the original
     * untouched.
     */
    private void editAntennaButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (antenna.getModel() == null) {
            ErrorWindow.show(this, "No antenna selected to edit");
            return;
        }

        AntennaModel am = new AntennaModel(antenna.getModel());

        // Unmodified copy used to detect whether the model was changed
        AntennaModel originalModel = new AntennaModel(antenna.getModel());

        if (editAntenna(am)) {
            // A confirmed edit that changed anything is marked non-internal, so selectListData
            // looks it up under its name plus the trailing "*".
            if (!am.equals(originalModel)) {
                am.setInternal(false); // Not internal anymore
            }

            try {
                // The edited copy is passed to addAntenna; the original model is not removed here.
                antennaModelList.addAntenna(am);
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(parent, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
            }
            antenna.setModel(am);
            System.out.println("editAntennaButtonActionPerformed: maker " + antenna.getModel().getMakerName() + " model " + antenna.getModel().getModelName());
            selectListData();
        }
    }

    /**
     * Rebuilds the maker list from the shared list. With filtering on, a maker is kept when its
     * name or any of its model names contains the search text, ignoring case; search "yagi" keeps
     * maker "Acme" if it has a model "Yagi-5". Clearing the model fires the selection chain down
     * to the frequency list.
     */
    private void updateMakerList() {
        // Filter the maker list
        makerListModel.clear();
        System.out.print("updateMakerList");
        String search = searchTexfield.getText().toLowerCase();
        for (String maker : antennaModelList.getMakerList()) {
            // apply search filter 
            if (antennasFiltered) {
                // indexOf returns 0 or more only when search occurs in the name; both sides are
                // lowercased first.
                if (0 <= maker.toLowerCase().indexOf(search)) {
                    // maker name matches search field content
                    makerListModel.addElement(maker);
                } else {
                    for (String model : antennaModelList.getModelListByMaker(maker)) {
                        if (0 <= model.toLowerCase().indexOf(search)) {
                            // Model name matches search field content
                            makerListModel.addElement(maker);
                            // One matching model is enough; the break keeps the maker from being
                            // added twice.
                            break;
                        }
                    }
                }
            } else {
                makerListModel.addElement(maker);
            }
        }
    }

    /**
     * Ignores events while the selection is still adjusting; on a final change it clears the info
     * text and refills the model list for the new maker.
     */
    private void manufacturerListValueChanged(javax.swing.event.ListSelectionEvent evt) {
        if (evt.getValueIsAdjusting()) {
            return;
        }
        antennaInfoLabel.setText(null);
        updateModelList();
        // Focus returns to the maker list so keyboard navigation continues there.
        manufacturerList.requestFocus();
    }

    /**
     * Lists the selected maker's models. Under a filter all of them are kept when the maker name
     * matches, otherwise only models whose own name contains the text; with search "yagi", maker
     * "Acme" shows "Yagi-5" but not "Dish-2".
     */
    private void updateModelList() {
        modelListModel.clear();
        String maker = (String) manufacturerList.getSelectedValue();
        String search = searchTexfield.getText().toLowerCase();
        // Clearing above already fired modelListValueChanged with no selection; with no maker
        // selected the list stays empty.
        if (maker == null) {
            return;
        }

        System.out.print("updateModelList for maker " + maker + ":");
        for (String model : antennaModelList.getModelListByMaker(maker)) {
            System.out.print(" " + model);
            if (antennasFiltered) {
                if (0 <= maker.toLowerCase().indexOf(search)) {
                    // maker name matches search field content
                    modelListModel.addElement(model);
                } else {
                    if (model.toLowerCase().indexOf(search) >= 0) {
                        // Model name matches search field content
                        modelListModel.addElement(model);
                    }
                }
            } else {
                modelListModel.addElement(model);
            }
        }
        System.out.println();
    }

    /**
     * Add a listener to the Antenna Select Dialog.
     *
     * @param listener The class that is designed to implement the listener
     */
    public void addListener(WasaGUIInterface listener) {
        // Holds one listener; a later call replaces the earlier one.
        this.globalChangeTrigger = listener;
    }

    /**
     * Runs when the chosen model changes: enables edit and delete, shows the model's info and
     * type, refills the frequency list, writes the model into antenna and refreshes the gain and
     * HPBW labels.
     */
    private void modelListValueChanged(javax.swing.event.ListSelectionEvent evt) {
        if (evt.getValueIsAdjusting()) {
            return;
        }
        antennaInfoLabel.setText(null);
        String model = (String) modelList.getSelectedValue();
        boolean isSelected = model != null;
        editAntennaButton.setEnabled(isSelected);
        deleteAntennaButton.setEnabled(isSelected);
        System.out.println(getClass().getSimpleName() + ": selected model: " + model);

        AntennaModel am = getSelectedModel();
        updateFrequencyList(am);
        if (am != null) {
            String info = am.getInfo();
            // With info "Sector" the label reads Sector, the segment word and the type; with null
            // or empty info it shows the type alone.
            antennaInfoLabel.setText(((info == null || info.isEmpty()) ? "" : info + " " + bundle.getString("AntennaSelectDialog.Segment.text") + " ")
                    + am.getType());
        }

        if (frequencyListModel.size() == 1) {
            // This fires frequencyListValueChanged, which does not notify the listener when only
            // one frequency exists; the check below covers that case instead.
            frequencyList.setSelectedIndex(0);  // Select the only frequency
        }
        if (antenna != null) {
            // Set after the frequency list is rebuilt, so the frequency handler above still saw
            // the previous model; the next call recomputes the labels with the new one.
            antenna.setModel(am);
        }
        updateFreqDepLabels();
        if (!frequencyList.isSelectionEmpty()) {
            // Notifies here only for a single frequency; with several, notification waits for the
            // user's pick in frequencyListValueChanged, so each path notifies once.
            if ((frequencyListModel.size() == 1) && !standalone) {
                globalChangeTrigger.simpleGUIChanged();
            }
        }

        modelList.requestFocus();
    }

    /**
     * Looks the model up by the selected maker and model strings; for non-internal models the
     * model string carries the trailing "*" exactly as listed.
     */
    private AntennaModel getSelectedModel() {
        String maker = (String) manufacturerList.getSelectedValue();
        String model = (String) modelList.getSelectedValue();
        return antennaModelList.getAntennaModelByMakerModel(maker, model);
    }

    private void updateFrequencyList() {
        updateFrequencyList(getSelectedModel());
    }

    /**
     * Refills the frequency list with the model's frequencies and reselects the antenna's previous
     * frequency if the new list contains it.
     */
    private void updateFrequencyList(AntennaModel am) {
        // Captured first: clearing the selection can fire frequencyListValueChanged, whose
        // updateFreqDepLabels writes the now-empty selection into antenna.
        Double f0 = antenna == null ? null : antenna.getFrequency();
        frequencyList.clearSelection();
        System.out.println("updateFrequencyList: selected frequency was " + f0);

        frequencyListModel.clear();

        // With no model the list stays empty.
        if (am == null) {
            return;
        }

        for (Double f : am.getFrequencies()) {
            frequencyListModel.addElement(f);
        }
        // No match leaves nothing selected, for example after switching to a model that lacks the
        // old frequency.
        frequencyList.setSelectedValue(f0, true);
        modelList.requestFocus();
    }

    /**
     * Refreshes the gain and HPBW labels for the picked frequency and, when embedded, tells the
     * listener about the change.
     */
    private void frequencyListValueChanged(javax.swing.event.ListSelectionEvent evt) {
        if (evt.getValueIsAdjusting()) {
            return;
        }
        updateFreqDepLabels();
        if (!frequencyList.isSelectionEmpty()) {
            // Cause global change only if multiple frequencies to choose from.
            if ((frequencyListModel.size() > 1) && !standalone) {
                globalChangeTrigger.simpleGUIChanged();
            }
        }
        frequencyList.requestFocus();
    }

    /**
     * Writes the selected frequency, or null when none is selected, into antenna and shows the
     * gain and beam widths read back from it. Labels are cleared first, so they stay blank when
     * antenna is null or a value is missing.
     */
    private void updateFreqDepLabels() {
        jLabelGain.setText(null);
        jLabelHPBW.setText(null);

        Double f = (Double) frequencyList.getSelectedValue();
        System.out.println(getClass().getSimpleName() + ": selected frequency: " + f);

        if (antenna == null) {
            return;
        }
        antenna.setFrequency(f);

        String gainInfo;
        // The suffix names the gain source; NEC data takes precedence over E- or H-plane pattern
        // data.
        if (antenna.getNecData() != null) {
            gainInfo = "(NEC)";
        } else if (antenna.getEPlaneSLD() != null || antenna.getHPlaneSLD() != null) {
            gainInfo = "(Pattern)";
        } else {
            gainInfo = "";
        }

        if (antenna.getGain() != null) {
            // A null Locale in String.format skips localisation, so a gain of 12.345 shows as
            // 12.35 with a point as decimal separator.
            jLabelGain.setText(bundle.getString("AntennaEditor.GainLabel.text") + ": " + String.format((Locale) null, "%.2f", antenna.getGain()) + " dBi   " + gainInfo);
        }
        if ((antenna.getEPlaneHPBW() != null) || (antenna.getHPlaneHPBW() != null)) {
            // Lists only the planes that have a value, each followed by a degree sign and E or H.
            StringBuilder sb = new StringBuilder("HPBW:");
            if (antenna.getEPlaneHPBW() != null) {
                sb.append(" ").append(antenna.getEPlaneHPBW()).append("\u00b0 E");
            }
            if (antenna.getHPlaneHPBW() != null) {
                sb.append(" ").append(antenna.getHPlaneHPBW()).append("\u00b0 H");
            }
            jLabelHPBW.setText(sb.toString());
        }
    }

    /**
     * Removes the antenna's current model from the shared list and clears it from antenna;
     * selectListData then rebuilds the lists and stops at once because the model is null, leaving
     * nothing selected.
     */
    private void deleteAntennaButtonActionPerformed(java.awt.event.ActionEvent evt) {
        if (antenna.getModel() == null) {
            ErrorWindow.show(this, "No antenna selected to delete");
            return;
        }

        try {
            antennaModelList.removeAntenna(antenna.getModel());
        } catch (IOException ex) {
            // As with add and edit, a storage error is reported and the antenna's model is cleared
            // regardless.
            JOptionPane.showMessageDialog(parent, ex.toString(), "", JOptionPane.ERROR_MESSAGE);
        }
        antenna.setModel(null); // Clear the removed model from the antenna
        selectListData();
    }

    // Store My Antennas
    private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {
        saveAntennas();
    }

    /**
     * Asks for a target file, starting in the UserData folder under WasaApp.workDir, and writes
     * the shared model list there.
     */
    private void saveAntennas() {
        JFileChooser fc = new JFileChooser(WasaApp.workDir + File.separator + "UserData");
        // Adds an xml filter to the chooser's choices; no extension is appended to the chosen name
        // here.
        fc.addChoosableFileFilter(new WasaFileFilter(bundle.getString("WasaFileFilter.Description.text"), "xml"));
        int returnVal = fc.showSaveDialog(this);

        // The chooser's folder is remembered even when the dialog is cancelled.
        MainFrame.setWorkingDirectory(fc.getCurrentDirectory());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File filename = fc.getSelectedFile();
            try {
                antennaModelList.saveFile(filename);
            } catch (FileNotFoundException e) {
                // FileNotFoundException is an IOException; both are reported the same way.
                JOptionPane.showMessageDialog(parent, e.toString(), "", JOptionPane.ERROR_MESSAGE);
            } catch (IOException e) {
                JOptionPane.showMessageDialog(parent, e.toString(), "", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            System.out.println("antenna file load cancelled");
        }
    }

    // Load My Antennas
    private void jButtonLoadActionPerformed(java.awt.event.ActionEvent evt) {
        // Starts in the remembered working directory rather than UserData.
        JFileChooser fc = new JFileChooser(MainFrame.getWorkingDirectory());
        int returnVal = fc.showOpenDialog(this);

        MainFrame.setWorkingDirectory(fc.getCurrentDirectory());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File filename = fc.getSelectedFile();
            try {
                // Only FileNotFoundException is caught; on it the lists are left as they were.
                antennaModelList.loadFile(filename);
            } catch (FileNotFoundException e) {
                JOptionPane.showMessageDialog(parent, e.toString(), "", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // Rebuilds the lists from the loaded data and reselects the antenna's model if it is
            // still present; requires antenna to be non-null.
            selectListData();
        } else {
            System.out.println("antenna file load cancelled");
        }
    }

    /**
     * Reads antennas from a chosen file into the shared list and reports the count returned by
     * importFile through the bundle's format string.
     */
    private void jButtonImportActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser fc = new JFileChooser(MainFrame.getWorkingDirectory());
        int returnVal = fc.showOpenDialog(this);

        MainFrame.setWorkingDirectory(fc.getCurrentDirectory());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // importFile takes an absolute path string, unlike loadFile and saveFile, which take a
            // File.
            String filename = fc.getSelectedFile().getAbsolutePath();
            int cnt = antennaModelList.importFile(filename);
            JOptionPane.showMessageDialog(this, String.format(bundle.getString("AntennaSelectDialog.antennasImported.text"), cnt));
            selectListData();
        } else {
            System.out.println("file open cancelled");
        }
    }

    /**
     * The flag tracks whether the field has text; an empty field turns filtering off so every
     * maker is listed. Both Enter and each key release land here.
     */
    private void searchTexfieldActionPerformed(java.awt.event.ActionEvent evt) {
        if (searchTexfield.getText().isEmpty()) {
            antennasFiltered = false;
            updateMakerList();
        } else {
            antennasFiltered = true;
            updateMakerList();
        }
    }

    // Variables declaration
    private javax.swing.JScrollPane FrequencyScrollPane;
    private javax.swing.JButton addAntennaButton;
    private javax.swing.JPanel antennaButtonPanel;
    private javax.swing.JLabel antennaInfoLabel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton deleteAntennaButton;
    private javax.swing.JButton editAntennaButton;
    private javax.swing.JPanel extraPanel;
    private javax.swing.JPanel fileOperationsPanel;
    /**
     * Holds Double frequencies; updateFreqDepLabels casts the selected value to Double.
     */
    private javax.swing.JList frequencyList;
    private javax.swing.JPanel frequencyPanel;
    private javax.swing.JButton jButtonImport;
    private javax.swing.JButton jButtonLoad;
    private javax.swing.JButton jButtonSave;
    private javax.swing.JLabel ownAntennaLabel;
    private javax.swing.JLabel jLabelGain;
    private javax.swing.JLabel jLabelHPBW;
    private javax.swing.JPanel labelPanel;
    /**
     * Holds maker name Strings; its selection listener drives the model list.
     */
    private javax.swing.JList manufacturerList;
    private javax.swing.JPanel manufacturerPanel;
    private javax.swing.JScrollPane manufacturerScrollPane;
    /**
     * Entries are model names, with a trailing "*" for non-internal models.
     */
    private javax.swing.JList modelList;
    private javax.swing.JPanel modelListPanel;
    private javax.swing.JScrollPane modelListScrollPane;
    private javax.swing.JButton okButton;
    private javax.swing.JPanel okCancelPanel;
    private javax.swing.JLabel searchLabel;
    private javax.swing.JPanel searchPanel;
    /**
     * Its text is the filter read by updateMakerList and updateModelList and, on each key release,
     * the trigger for refiltering.
     */
    private javax.swing.JTextField searchTexfield;
    private javax.swing.JPanel selectPanel;
    // End of variables declaration
}
