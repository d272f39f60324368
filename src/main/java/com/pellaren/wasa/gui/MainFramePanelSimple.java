/*
 * Swing panel that leads the user through entering antenna data in seven numbered steps, shown as
 * a clickable step column on the left, a card of the current step's editor with previous,
 * add-antenna and next buttons in the centre, a logo and data panel on the right and an HTML hint
 * pane at the bottom. Two shared fields drive everything: currentStep, the 1-based step on screen,
 * and selectedAntenna, the index of the antenna being edited. Editors work on a new Antenna built
 * from the stored one, and updateDataFromStep writes the result back into the antenna list when a
 * step is left, a save is prepared or an editor reports a change. Menus in the parent's menu bar
 * select, add, copy and delete antennas, and the last step checks guard distances before creating
 * PDFs. initComponents builds the widgets and init then shows step 1.
 */
package com.pellaren.wasa.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Main panel that guides the user step by step through the input of the antenna data.
 */

public class MainFramePanelSimple extends MainFramePanel implements WasaGUIInterface {

    /**
     * Each constant's ordinal plus one is its step number (Antenna is step 1, Anzeige step 7), and
     * its name is the key of its card in the input CardLayout.
     */
    enum Steps {
        Antenna, Orientation, Transmitter, Cable, Result, Userdata, Anzeige
    };

    /**
     * Seven steps; this sizes stepJLabels and is the upper bound every setStep checks, with 1 as
     * the lower bound.
     */
    private final int STEPS = Steps.values().length;
    /**
     * The step currently shown, 1 to STEPS, or 0 before the first setStep. The outer setStep
     * assigns it only after both controllers have run, because they read it as the step being
     * left.
     */
    private int currentStep;
    private JMenu selectAntennaMenu;
    private JMenu deleteAntennaMenu;
    private StepPanelController stepPanelController;
    private InputPanelController inputPanelController;
    private JLabel logoLabel;

    private JPanel calcPanel;

    private JEditorPane hintEditorPane;
    /**
     * Index into the antenna list that need not hold an antenna; setSelectedAntennaIndex moves it
     * to the nearest existing index, and getSelectedAntenna(true) creates an antenna there.
     */
    private int selectedAntenna;

    public MainFramePanelSimple(MainFrame parent, JPanel panel) {
        super(parent, panel);
    }

    /**
     * Lays out the four regions with BorderLayout (steps at LINE_START, input at CENTER, logo and
     * data at LINE_END, hints at PAGE_END) and adds two empty menus that updateAntennaMenus fills
     * later.
     */
    @Override
    protected void initComponents() {

        System.out.println("MainFramePanelSimple.initComponents");

        panel.setLayout(new BorderLayout());

        JPanel stepsContainer = new JPanel();
        stepsContainer.setLayout(new BoxLayout(stepsContainer, BoxLayout.PAGE_AXIS));
        panel.add(stepsContainer, BorderLayout.LINE_START);

        stepPanelController = new StepPanelController(stepsContainer);

        JPanel inputContainer = new JPanel();
        inputContainer.setLayout(new BoxLayout(inputContainer, BoxLayout.Y_AXIS));
        inputContainer.setBorder(BorderFactory.createTitledBorder(bundle.getString("MainFramePanelSimple.inputPanel.title")));
        panel.add(inputContainer, BorderLayout.CENTER);

        inputPanelController = new InputPanelController(inputContainer);

        Box box = new Box(BoxLayout.PAGE_AXIS);

        JPanel logoContainer = new JPanel();
        logoContainer.setLayout(new BoxLayout(logoContainer, BoxLayout.LINE_AXIS));
        logoLabel = new JLabel();
        logoContainer.add(logoLabel);
        box.add(logoContainer);

        JPanel dataContainer = new JPanel();
        box.add(dataContainer);

        dataPanelController = new DataPanelController(this, dataContainer, 1, true);

        panel.add(box, BorderLayout.LINE_END);

        hintEditorPane = new JEditorPane();
        hintEditorPane.setEditable(false);
        hintEditorPane.setFocusable(false);

        // Setting the HTML content type makes the pane hold an HTMLDocument, which the cast below
        // relies on, and lets hint texts from the bundle carry HTML markup.
        hintEditorPane.setContentType((new HTMLEditorKit()).getContentType());

        // use the label font in the HTML hint pane
        Font font = UIManager.getFont("Label.font");
        // Builds a CSS rule from the label font so hint text matches the labels; a 12-point font
        // of family F gives "body { font-family: F; font-size: 12pt; }".
        String bodyRule = "body { font-family: " + font.getFamily() + "; "
                + "font-size: " + font.getSize() + "pt; }";
        ((HTMLDocument) hintEditorPane.getDocument()).getStyleSheet().addRule(bodyRule);

        JScrollPane hintPane = new JScrollPane(hintEditorPane);
        // Width 0 has no effect because BorderLayout stretches the PAGE_END component across the
        // panel; only the height of 100 fixes the hint area's size.
        hintPane.setPreferredSize(new Dimension(0, 100));
        hintPane.setBorder(BorderFactory.createTitledBorder(bundle.getString("MainFramePanelSimple.hintPanel.title")));
        panel.add(hintPane, BorderLayout.PAGE_END);

        // add menu:

        JMenuBar menuBar = parent.getTopMenuBar();

        // Starts with the bundle title; updateAntennaMenus replaces this with "Antenna" plus the
        // selected antenna's index character.
        selectAntennaMenu = new JMenu();
        selectAntennaMenu.setText(bundle.getString("MainFramePanelSimple.Menu.selectAntenna.text"));
        menuBar.add(selectAntennaMenu);

        deleteAntennaMenu = new JMenu();
        deleteAntennaMenu.setText(bundle.getString("MainFramePanelSimple.Menu.deleteAntenna.text"));
        menuBar.add(deleteAntennaMenu);

    }

    /**
     * Sizes the data panel's labels first, because the logo is given half the data panel's width
     * (a 300-pixel panel gives 150), then shows step 1. Since currentStep starts at 0, setStep(1)
     * is not skipped on the first call.
     */
    @Override
    public void init() {

        dataPanelController.fixLabelSize();

        int w = dataPanelController.getPanel().getWidth() / 2;
        setLabelImage(logoLabel, "/com/pellaren/wasa/pics/" + bundle.getString("WelcomeFrame.logo"), w);

        setStep(1);
    }

    /**
     * Called by the step editors, which register this panel as their listener in the
     * InputPanelController constructor. It rebuilds the antenna menus and writes the editor's
     * current values into the antenna list before refreshing data column 0, so the data panel
     * follows edits as they are made; updateUI and pack then fit the frame to the new contents.
     */
    @Override
    public void simpleGUIChanged() {
        System.out.println("com.pellaren.wasa.gui.MainFramePanelSimple.simpleGUIChanged()");

        dataPanelController.refreshAllAntennas();
        updateAntennaMenus();
        inputPanelController.updateDataFromStep();
        dataPanelController.refreshColumn(0);

        inputPanelController.panel.updateUI();
        parent.pack();

    }

    /**
     * Selects an antenna index and reloads every view for it. If nothing is stored at the index,
     * it picks the stored index closest to the requested one, or creates antenna 0 when the list
     * is empty.
     */
    private void setSelectedAntennaIndex(int antennaIndex) {
        System.out.println("switching selected antenna to " + antennaIndex);
        selectedAntenna = antennaIndex;

        if (getSelectedAntenna(false) == null) {
            // Antenna does not exist, select "nearest" existing one
            ArrayList<Integer> indizes = parent.getData().getAntennaList().getIndizes();
            if (indizes.isEmpty()) {
                // List of antennas is empty: create a new one
                System.out.println("setSelectedAntennaIndex: no antennas, creating new one");
                selectedAntenna = 0;
                getSelectedAntenna(true);
            } else {
                // Nearest search: for stored indices 0, 2 and 5 and a request of 4, the distances
                // are 4, 2 and 1, so 5 is chosen. The strict comparison keeps the earlier index on
                // a tie, so indices 1 and 3 with a request of 2 give 1.
                selectedAntenna = indizes.get(0);
                for (int i : indizes) {
                    if (Math.abs(i - antennaIndex) < Math.abs(selectedAntenna - antennaIndex)) {
                        selectedAntenna = i;
                    }
                }
                System.out.println("setSelectedAntennaIndex: antenna " + antennaIndex + " does not exist,"
                        + " selecting nearest one: " + selectedAntenna);
            }
        }

        // Runs after the index is settled so the data panel, editors and menus all show an antenna
        // that exists; antennaSelectionChanged clears results computed for the previous antenna.
        dataPanelController.setDataDisplayOffset(selectedAntenna);
        refresh();
        inputPanelController.antennaSelectionChanged();
    }

    /**
     * With create set, getOrCreateAntenna guarantees an antenna at selectedAntenna; without it,
     * get may return null, which setSelectedAntennaIndex tests and checkStepData and
     * updateDataFromStep pass on. The returned object is the one held by the list, so callers that
     * give it to an editor wrap it in new Antenna(...).
     */
    private Antenna getSelectedAntenna(boolean create) {
        return create
                ? parent.getData().getAntennaList().getOrCreateAntenna(selectedAntenna)
                : parent.getData().getAntennaList().get(selectedAntenna);
    }

    // Redraw the Antennas menu from scratch
    private void updateAntennaMenus() {
        WasaData.AntennaList al = parent.getData().getAntennaList();

        // Both menus are emptied and the delete menu disabled, so an empty antenna list leaves a
        // disabled delete menu and a select menu holding only the add and copy entries.
        selectAntennaMenu.removeAll();
        deleteAntennaMenu.removeAll();
        deleteAntennaMenu.setEnabled(false);

        // The group makes the radio items exclusive; only the item of selectedAntenna starts
        // checked, and none is checked if that index holds no antenna.
        ButtonGroup buttonGroup = new ButtonGroup();
        for (int ai : al.getIndizes()) {

            Antenna a = al.get(ai);

            JRadioButtonMenuItem rbmi = new JRadioButtonMenuItem(
                    DataPanelController.getAntennaIndexChar(ai) + ": " + a.getName());
            if (ai == selectedAntenna) {
                rbmi.setSelected(true);
            }
            // The item's name carries the antenna index as text; the select and delete listeners
            // read it back through name2num.
            rbmi.setName(String.valueOf(ai));
            rbmi.addActionListener(selectAntennaActionListener);
            buttonGroup.add(rbmi);
            selectAntennaMenu.add(rbmi);

            if (!deleteAntennaMenu.isEnabled())
                deleteAntennaMenu.setEnabled(true);

            JMenuItem mi = new JMenuItem(DataPanelController.getAntennaIndexChar(ai) + ": " +
                    a.getName());
            mi.setName(String.valueOf(ai));
            mi.addActionListener(deleteAntennaActionListener);
            deleteAntennaMenu.add(mi);
        }

        selectAntennaMenu.setText(bundle.getString("Antenna") + " " +
                DataPanelController.getAntennaIndexChar(selectedAntenna));

        selectAntennaMenu.addSeparator();
        JMenuItem mi = new JMenuItem(bundle.getString("MainFramePanelSimple.Menu.selectAntenna.addAntenna.text"));
        mi.addActionListener(addAntennaActionListener);
        // getNextFreeAntennaIndex returns null once every slot is used, which disables adding and
        // also disables copying below.
        mi.setEnabled(parent.getData().getAntennaList().getNextFreeAntennaIndex() != null);
        selectAntennaMenu.add(mi);

        selectAntennaMenu.addSeparator();
        JMenuItem copyMenuItem = new JMenuItem(String.format(bundle.getString("MainFramePanelSimple.Menu.selectAntenna.copyAntenna.text"),
                DataPanelController.getAntennaIndexChar(selectedAntenna)));
        copyMenuItem.addActionListener(copyAntennaActionListener);
        copyMenuItem.setEnabled(parent.getData().getAntennaList().getNextFreeAntennaIndex() != null);
        selectAntennaMenu.add(copyMenuItem);

    }

    /**
     * Reloads data column 0, the current step's editor from the stored antenna, and the antenna
     * menus, in that order.
     */
    @Override
    public void refresh() {
        dataPanelController.refreshColumn(0);
        inputPanelController.refresh();
        updateAntennaMenus();
    }

    /**
     * Returns to step 1 through the normal path, so the step being left is written back; if step 1
     * is already shown, setStep returns at once and nothing changes.
     */
    @Override
    public void reset() {
        setStep(1);
    }

    /**
     * Central step switch used by the buttons, step labels, menus and PDF check. The input
     * controller runs first and may refuse a forward move when the current step's data is
     * incomplete, leaving everything unchanged. Example: on step 2, next calls setStep(3), which
     * validates and stores step 2, shows the transmitter card, moves the highlight from label 2 to
     * label 3, and only then sets currentStep to 3.
     */
    private void setStep(int step) {
        System.out.println("MainFramePanelSimple.setStep " + step + " (from " + currentStep + ")");
        if (step == currentStep)
            return;

        if (!inputPanelController.setStep(step))
            return;

        stepPanelController.setStep(step);
        currentStep = step;
    }

    /**
     * Creates an antenna in the first free slot and returns its index, or returns null and changes
     * nothing when no slot is free; the caller selects the new index.
     */
    private Integer addAntenna() {
        Integer ai = parent.getData().getAntennaList().getNextFreeAntennaIndex();
        if (ai != null) {
            System.out.println("MainFramePanelSimple.addAntenna: found free antenna slot: " + ai);
            parent.getData().getAntennaList().getOrCreateAntenna(ai, true);

        } else {
            System.out.println("out of antenna slots");
        }

        return ai;
    }

    /**
     * Builds the left column of step labels, grouped into titled boxes. A box starts at each step
     * that has a ".head" key in the bundle and displayed numbers restart inside each box: with
     * heads at steps 1 and 5, steps 5 to 7 read as 1 to 3. Step 1 needs a head key, because box is
     * only created there.
     */
    private class StepPanelController {

        JLabel[] stepJLabels = new JLabel[STEPS];
        private final Color defaultBackground;
        private final Color highlightedBackground = Color.YELLOW;

        public StepPanelController(JPanel panel) {

            // set mouse click handler for step panel:
            MouseAdapter setStepMouseAdapter = new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent evt) {
                    // Both the number label and the description label of a step carry the step
                    // number as their name, so a click on either jumps to that step.
                    int step = Integer.parseInt(((JLabel) evt.getSource()).getName());
                    MainFramePanelSimple.this.setStep(step);
                }
            };

            String stepFormat = bundle.getString("MainFramePanelSimple.stepPanel.Step.text");
            int offset = 0;
            Box box = null;
            int width = 0;

            for (int step = 1; step <= STEPS; step++) {
                JLabel label;
                if (bundle.containsKey("MainFramePanelSimple.stepPanel.Step." + step + ".head")) {
                    box = new Box(BoxLayout.PAGE_AXIS);
                    box.setBorder(BorderFactory.createTitledBorder(bundle.getString("MainFramePanelSimple.stepPanel.Step." + step + ".head")));
                    panel.add(box);
                    // offset is the last step before this box, so step minus offset is the number
                    // within the box.
                    offset = step - 1;
                } else if (step > 1) {
                    // insert spacer
                    label = new JLabel(" ");
                    // A blank label separates steps within one box; the first step of a box gets
                    // none.
                    box.add(label);
                }
                // Step x:
                label = new JLabel(String.format(stepFormat, step - offset));
                Font f = label.getFont();
                // XOR toggles the bold bit: a plain font becomes bold and an already bold font
                // becomes plain.
                label.setFont(f.deriveFont(f.getStyle() ^ Font.BOLD));
                label.setName(String.valueOf(step));
                label.addMouseListener(setStepMouseAdapter);
                box.add(label);
                // step description:
                label = new JLabel(bundle.getString("MainFramePanelSimple.stepPanel.Step." + step + ".text"));

                label.setOpaque(true);
                label.setName(String.valueOf(step));
                label.addMouseListener(setStepMouseAdapter);

                // Only the description labels are kept, and they are the ones highlighted; they
                // are opaque so their background colour is painted.
                stepJLabels[step - 1] = label;
                box.add(label);
            }

            // let all step boxes stretch to the full width, keeping their current
            // maximum height:
            for (Component c : panel.getComponents()) {
                // A maximum width of 9999 lets BoxLayout stretch every group box to the column's
                // width while the height limit stays as it was.
                c.setMaximumSize(new Dimension(9999, c.getMaximumSize().height));
            }

            // Saved so setStep can restore a label after unhighlighting it.
            defaultBackground = stepJLabels[0].getBackground();

        }

        /**
         * Reads the outer currentStep, which still holds the step being left, to remove its
         * highlight before the new label is highlighted. For a step outside 1 to STEPS it sets
         * currentStep to 0 and leaves no label highlighted.
         */
        public void setStep(int step) {
            if (currentStep > 0) {
                System.out.println("StepPanelController.setStep: set default bg color of step " + currentStep);
                stepJLabels[currentStep - 1].setBackground(defaultBackground);
            }

            if (step < 1 || step > STEPS) {
                System.out.println("StepPanelController.setStep: invalid step " + step);
                currentStep = 0;
                return;
            }

            System.out.println("StepPanelController.setStep: set hl bg color of step " + step +
                    " (" + stepJLabels[step - 1].getText() + ")");

            stepJLabels[step - 1].setBackground(highlightedBackground);
        }

    }

    /**
     * Owns the centre area: a CardLayout with one card per step, keyed by the Steps names, above a
     * row of previous, add-antenna and next buttons. It shows cards, validates the step being left
     * and writes editor data back into the antenna list.
     */
    private class InputPanelController {

        JPanel panel;

        private CardLayout inputLayout;
        private JPanel inputPanel;

        private JPanel stepButtonPanel;
        private JButton prevButton;
        private JButton addAntennaButton;
        private JButton nextButton;

        private AntennaSelectDialog antennaDialog;
        private OrientationDialog orientationDialog;
        private TransmitterEditor transmitterEditor;
        private CableSelectDialog cableSelectDialog;
        private ResultPanelController resultPanelController;
        private JPanel resultPanel;
        private ResultDialog resultDialog;
        private UserDataEditor userDataEditor;
        private AnzeigePanelController anzeigePanelController;

        public InputPanelController(JPanel panel) {
            this.panel = panel;

            inputLayout = new CardLayout();
            inputPanel = new JPanel(inputLayout);

            // The editors of steps 1 to 4 register the outer panel as listener, so their edits
            // reach simpleGUIChanged; the user data editor and the result and Anzeige panels do
            // not.
            antennaDialog = new AntennaSelectDialog(getFrame(), false);
            antennaDialog.addListener(MainFramePanelSimple.this);
            inputPanel.add(antennaDialog, Steps.Antenna.toString());

            orientationDialog = new OrientationDialog(getFrame(), false);
            orientationDialog.addListener(MainFramePanelSimple.this);
            inputPanel.add(orientationDialog, Steps.Orientation.toString());

            transmitterEditor = new TransmitterEditor(getFrame(), false);
            transmitterEditor.addListener(MainFramePanelSimple.this);
            inputPanel.add(transmitterEditor, Steps.Transmitter.toString());

            cableSelectDialog = new CableSelectDialog(getFrame(), false, parent.getGlue());
            cableSelectDialog.addListener(MainFramePanelSimple.this);
            inputPanel.add(cableSelectDialog, Steps.Cable.toString());

            resultPanel = new JPanel();
            // Constructed here rather than on demand, so resultDialog is set before step 5 first
            // calls setHeight on it.
            resultPanelController = new ResultPanelController(resultPanel);
            inputPanel.add(resultPanel, Steps.Result.toString());

            userDataEditor = new UserDataEditor(getFrame(), false);
            inputPanel.add(userDataEditor, Steps.Userdata.toString());

            anzeigePanelController = new AnzeigePanelController();
            inputPanel.add(anzeigePanelController.getAnzeigePanel(), Steps.Anzeige.toString());

            panel.add(inputPanel);

            prevButton = new JButton(bundle.getString("MainFramePanelSimple.inputPanel.prevButton.text"));
            prevButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Relative moves from currentStep: next goes through the forward check in
                    // setStep, previous never does.
                    MainFramePanelSimple.this.setStep(currentStep - 1);
                }
            });

            // Shares the add-antenna menu listener; it is hidden on every step except 5.
            addAntennaButton = new JButton(bundle.getString("MainFramePanelSimple.Menu.selectAntenna.addAntenna.text"));
            addAntennaButton.addActionListener(addAntennaActionListener);

            nextButton = new JButton(bundle.getString("MainFramePanelSimple.inputPanel.nextButton.text"));
            nextButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    MainFramePanelSimple.this.setStep(currentStep + 1);
                }
            });

            stepButtonPanel = new JPanel();
            stepButtonPanel.setLayout(new BoxLayout(stepButtonPanel, BoxLayout.X_AXIS));
            stepButtonPanel.add(prevButton);
            stepButtonPanel.add(addAntennaButton);
            stepButtonPanel.add(nextButton);
            panel.add(stepButtonPanel);

        }

        /**
         * invalidate current step and set new step
         * 
         * @param step
         */
        public boolean setStep(int step) {
            System.out.println("InputPanelController.setStep " + step);

            // An out-of-range step is treated as step 0: no switch case matches, so the card stays
            // as it was, previous is disabled and next is enabled.
            if (step < 1 || step > STEPS) {
                System.out.println("invalid step " + step);
                step = 0;
            }

            // Only forward moves are validated, and only the step being left: jumping from step 3
            // to step 6 by clicking a label checks step 3 alone.
            if (step > currentStep && currentStep > 0 && !checkStepData())
                return false;

            System.out.println("InputPanelController.setStep: setting step to " + step);

            // Step 5 deactivates every antenna except the selected one, so leaving it turns all
            // antennas active again.
            if (currentStep == 5 && step != currentStep) {
                // switching away from result step:
                // re-activate all antennas
                WasaData.AntennaList antennaList = parent.getData().getAntennaList();
                System.out.println("switching from step 5, reactivating all antennas");
                for (Antenna a : antennaList.getAntennaList()) {
                    a.setActive(true);
                }
            }

            // if last step was set, update data models of last view:
            if (currentStep > 0) {
                updateDataFromStep();
            }

            dataPanelController.refreshAllAntennas();

            // update step buttons and hint:
            prevButton.setEnabled(step > 1);
            nextButton.setEnabled(step < STEPS);

            String keyName = "MainFramePanelSimple.stepPanel.Step." + step + ".hint";
            // A step without a ".hint" key clears the pane; the caret moves to the start so a long
            // hint is shown from its top.
            hintEditorPane.setText(bundle.containsKey(keyName) ? bundle.getString(keyName) : null);
            hintEditorPane.setCaretPosition(0);

            // A step may rename the next button through an optional ".next" key; otherwise it
            // keeps the default text.
            keyName = "MainFramePanelSimple.stepPanel.Step." + step + ".next";
            nextButton.setText(bundle.containsKey(keyName) ? bundle.getString(keyName)
                    : bundle.getString("MainFramePanelSimple.inputPanel.nextButton.text"));

            addAntennaButton.setVisible(false);

            // Creates the antenna at selectedAntenna if needed, so every editor gets a non-null
            // antenna. Editors receive a new Antenna built from the stored one, and changes reach
            // the list only through updateDataFromStep.
            Antenna antenna = new Antenna(getSelectedAntenna(true));

            switch (step) {
                case 1:
                    antennaDialog.setData(antenna);
                    inputLayout.show(inputPanel, Steps.Antenna.toString());
                    dataPanelController.setActiveSubPanel(DataPanelController.SubPanel.antenna);
                    break;
                case 2:
                    // use default position on new antenna
                    if (antenna.getOrientation().getXPos() == null) {
                        antenna.getOrientation().setXPos(0.0);
                    }
                    if (antenna.getOrientation().getYPos() == null) {
                        antenna.getOrientation().setYPos(0.0);
                    }
                    orientationDialog.setData(antenna);
                    orientationDialog.refresh();
                    inputLayout.show(inputPanel, Steps.Orientation.toString());
                    dataPanelController.setActiveSubPanel(DataPanelController.SubPanel.orientation);
                    break;
                case 3:
                    transmitterEditor.setData(antenna);
                    inputLayout.show(inputPanel, Steps.Transmitter.toString());
                    dataPanelController.setActiveSubPanel(DataPanelController.SubPanel.sender);
                    break;
                case 4:
                    cableSelectDialog.setData(antenna);
                    inputLayout.show(inputPanel, Steps.Cable.toString());
                    dataPanelController.setActiveSubPanel(DataPanelController.SubPanel.sender);
                    break;
                case 5:
                    resultPanelController.clearView();
                    if (antenna.getOrientation() != null
                            && antenna.getOrientation().getHeight() != null) {
                        // The result dialog gets the antenna height when the orientation has one;
                        // the earlier result display is cleared first.
                        resultDialog.setHeight(antenna.getOrientation().getHeight());
                    }
                    inputLayout.show(inputPanel, Steps.Result.toString());
                    addAntennaButton.setVisible(true);
                    dataPanelController.setActiveSubPanel(null);
                    // activate only current antenna:
                    activateSingleAntenna(selectedAntenna);
                    break;
                case 6:
                    userDataEditor.setData(parent.getData().getUserData());
                    inputLayout.show(inputPanel, Steps.Userdata.toString());
                    dataPanelController.setActiveSubPanel(null);
                    break;
                case 7:
                    inputLayout.show(inputPanel, Steps.Anzeige.toString());
                    dataPanelController.setActiveSubPanel(null);
                    anzeigePanelController.updateAntennaPanel();
                    break;
            }

            // Re-applies the look and feel to the centre area and packs the frame, since cards
            // differ in size.
            panel.updateUI();

            parent.pack();

            return true;
        }

        // refresh current input panel
        public void refresh() {
            // copy current antenna into panel components that might change data:
            Antenna antenna = getSelectedAntenna(true);
            System.out.println("InputPanelController.refresh (step " + currentStep + "): antenna " + antenna);
            switch (currentStep) {
                case 1:
                    antennaDialog.setData(new Antenna(antenna));
                    break;
                case 2:
                    orientationDialog.setData(new Antenna(antenna));
                    break;
                case 3:
                    transmitterEditor.setData(new Antenna(antenna));
                    break;
                case 4:
                    cableSelectDialog.setData(new Antenna(antenna));
                    break;
                case 5:
                    // Repeats the single-antenna activation because the selection or the list may
                    // have changed while step 5 is shown.
                    activateSingleAntenna(selectedAntenna);
                    break;
                case 6:
                    userDataEditor.setData(parent.getData().getUserData());
                    break;
                case 7:
                    anzeigePanelController.updateAntennaPanel();
                    break;
            }
        }

        // check current step input data before going on
        boolean checkStepData() {
            switch (currentStep) {
                case 1:
                    Antenna a = antennaDialog.getData();
                    if (a.getModel() == null || a.getModel().getModelName().isEmpty()) {
                        ErrorWindow.show(bundle.getString("MainFramePanelSimple.Error.Antenna.text"));
                        return false;
                    }
                    if (a.getFrequency() == null) {
                        ErrorWindow.show(bundle.getString("MainFramePanelSimple.Error.Frequency.text"));
                        return false;
                    }
                    break;
                case 2:
                    a = orientationDialog.getData();
                    if (a.getOrientation().getHeight() == null) {
                        ErrorWindow.show(bundle.getString("MainFramePanelSimple.Error.Height.text"));
                        return false;
                    }
                    break;
                case 3:
                    a = transmitterEditor.getData();
                    if (a.getPower() == null) {
                        ErrorWindow.show(bundle.getString("MainFramePanelSimple.Error.TxPower.text"));
                        return false;
                    }
                    break;
                case 4:
                    // nothing to check
                    break;
                case 5:
                    // Step 5 reads the stored antenna rather than an editor, because the guard
                    // distance is not entered through a step editor.
                    a = getSelectedAntenna(false);
                    if (a.getGuardDistancePers() == null) {
                        ErrorWindow.show(bundle.getString("MainFramePanelSimple.Error.GuardDistancePers.text"));
                        return false;
                    }
                    break;
                case 6:
                    if (!userDataEditor.checkData())
                        return false;
                    break;
                default:
                    System.out.println("!!!!!! ERROR: invalid currentStep " + currentStep);
            }

            return true;
        }

        // update model from input dialog
        void updateDataFromStep() {
            WasaData.AntennaList antennaList = parent.getData().getAntennaList();
            Antenna oldAntenna = getSelectedAntenna(false);

            switch (currentStep) {
                case 1:
                    Antenna a = antennaDialog.getData();
                    if (!a.equals(oldAntenna)) {
                        parent.setUnsavedChanges(true);
                        // discard guard distance threshold values
                        a.setGuardDistanceImpl(null);
                        a.setGuardDistancePers(null);
                        System.out.println("antenna now: " + a);
                        antennaList.setAntenna(selectedAntenna, a);
                    }
                    break;
                case 2:
                    a = orientationDialog.getData();
                    if (!a.equals(oldAntenna)) {
                        parent.setUnsavedChanges(true);
                        // discard guard distance threshold values
                        a.setGuardDistanceImpl(null);
                        a.setGuardDistancePers(null);
                        System.out.println("antenna now: " + a);
                        antennaList.setAntenna(selectedAntenna, a);
                    }
                    break;
                case 3:
                    a = transmitterEditor.getData();
                    if (!a.equals(oldAntenna)) {
                        parent.setUnsavedChanges(true);
                        // discard guard distance threshold values
                        a.setGuardDistanceImpl(null);
                        a.setGuardDistancePers(null);
                        antennaList.setAntenna(selectedAntenna, a);
                    }
                    break;
                case 4:
                    a = cableSelectDialog.getData();
                    if (!a.equals(oldAntenna)) {
                        parent.setUnsavedChanges(true);
                        // discard guard distance threshold values
                        a.setGuardDistanceImpl(null);
                        a.setGuardDistancePers(null);
                        Cable c = a.getCable();
                        System.out.println("cable now: " + c.getModelName() + " " + c.getLength() + "m, + " + c.getExtraAttenuation() + "dB");
                        antennaList.setAntenna(selectedAntenna, a);
                    }
                    break;
                case 6:
                    String oldDigest = parent.getData().getUserData().getUserDigest();
                    userDataEditor.updateData();
                    UserData newData = userDataEditor.getData();
                    // The editor writes into the stored data itself, so unsaved changes are
                    // flagged only when its digest differs from the one taken before, and leaving
                    // a step without editing keeps the document clean.
                    if (!newData.getUserDigest().equals(oldDigest)) {
                        parent.setUnsavedChanges(true);
                        parent.getData().setUserData(userDataEditor.getData());
                    }
                    break;
            }
        }

        /**
         * Clears the result display so results calculated for the previously selected antenna are
         * not shown for the new one.
         */
        public void antennaSelectionChanged() {
            resultPanelController.clearView();
        }

        /**
         * Places the shared result dialog into the result card. calcPanel is a field of the outer
         * panel and is built only once, so a second controller reuses the same dialog, and
         * init(false) runs a single time.
         */
        private final class ResultPanelController {
            public ResultPanelController(JPanel resultContainer) {
                if (calcPanel == null) {
                    calcPanel = new JPanel();
                    resultDialog = parent.getGlue().getResultDialog();
                    resultDialog.init(false);
                    calcPanel.add(resultDialog);
                }

                resultContainer.add(calcPanel);

                // At construction selectedAntenna still has its initial value, so this activates
                // only the antenna at that index, if any.
                activateSingleAntenna(selectedAntenna);
            }

            public void clearView() {
                resultDialog.clearResultDisplay();
            }
        }

        /**
         * Builds the last step: a list of check boxes, one per stored antenna, that set which
         * antennas are active, and a button that creates PDFs once every active antenna has a
         * personal guard distance.
         */
        private final class AnzeigePanelController {

            final JPanel anzeigePanel;
            final JPanel antennaListPanel;

            public AnzeigePanelController() {
                anzeigePanel = new JPanel();
                anzeigePanel.setLayout(new BoxLayout(anzeigePanel, BoxLayout.Y_AXIS));

                antennaListPanel = new JPanel();
                antennaListPanel.setLayout(new BoxLayout(antennaListPanel, BoxLayout.Y_AXIS));
                antennaListPanel.setAlignmentX(0.5f);

                anzeigePanel.add(antennaListPanel);

                anzeigePanel.add(Box.createVerticalStrut(30));

                JButton anzeigeButton = new JButton(
                        bundle.getString("MainFrame.Menu.File.CreatePDFs.text"));
                anzeigeButton.setAlignmentX(0.5f);

                anzeigeButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        createPDFs();
                    }
                });
                anzeigePanel.add(anzeigeButton);
            }

            public JPanel getAnzeigePanel() {
                return anzeigePanel;
            }

            /**
             * Parses the antenna index from the box's name and sets that antenna's active flag; a
             * name that is not a number is logged and ignored.
             */
            final ActionListener antennaCheckBoxActionListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    JCheckBox source = (JCheckBox) evt.getSource();
                    int ai;
                    try {
                        ai = Integer.parseInt(source.getName());
                    } catch (NumberFormatException e) {
                        System.out.println("parseInt failed: " + e);
                        return;
                    }

                    System.out.println("step 7: set antenna " + ai + " " + source.isSelected());
                    WasaData.AntennaList al = parent.getData().getAntennaList();

                    al.getAntenna(ai).setActive(source.isSelected());

                }
            };

            /**
             * Rebuilds the check boxes from scratch, labelled with index character and antenna
             * text and checked according to each antenna's current active flag.
             */
            void updateAntennaPanel() {
                antennaListPanel.removeAll();

                WasaData.AntennaList al = parent.getData().getAntennaList();

                for (int ai : al.getIndizes()) {
                    Antenna a = al.get(ai);
                    System.out.println("AnzeigePanelController.updateAntennaPanel: adding Antenna " + ai);
                    JCheckBox checkBox = new JCheckBox(DataPanelController.getAntennaIndexChar(ai) + ": " + a.toString(), a.isActive());
                    checkBox.setName(String.valueOf(ai));
                    checkBox.addActionListener(antennaCheckBoxActionListener);
                    antennaListPanel.add(checkBox);
                }

                antennaListPanel.updateUI();
            }

            /**
             * Checks active antennas in index order. The first one without a personal guard
             * distance stops the run: an error titled with its index character is shown, it is
             * selected and the result step is opened. With antennas 0 and 2 active and only 2
             * missing the value, antenna 2 is selected and step 5 opens. Only if none is missing
             * does the parent create the PDFs.
             */
            void createPDFs() {

                WasaData.AntennaList al = parent.getData().getAntennaList();

                for (int ai : al.getIndizes()) {

                    Antenna a = al.get(ai);

                    if (!a.isActive() || a.getGuardDistancePers() != null)
                        continue;

                    JOptionPane.showMessageDialog(null,
                            bundle.getString("MainFramePanelSimple.Error.GuardDistancePers.text"),
                            bundle.getString("Antenna") + " " + DataPanelController.getAntennaIndexChar(ai),
                            JOptionPane.ERROR_MESSAGE);

                    setSelectedAntennaIndex(ai);
                    // Result's ordinal is 4, so this is step 5; the move is backward from step 7,
                    // so no validation can block it.
                    MainFramePanelSimple.this.setStep(Steps.Result.ordinal() + 1);
                    return;

                }

                parent.createPDFs();
            }

        }

    }

    /**
     * Turns a menu item's name into an antenna index, returning -1 for a name that is not a
     * number; listeners ignore negative results.
     */
    private int name2num(String name) {
        int ai;
        try {
            ai = Integer.parseInt(name);
        } catch (NumberFormatException e) {
            System.out.println("parseInt failed: " + e);
            return -1;
        }
        return ai;
    }

    /**
     * Clears every antenna's active flag, then sets it for index ai only if an antenna is stored
     * there; with no antenna at ai, all stay inactive.
     */
    private void activateSingleAntenna(int ai) {
        WasaData.AntennaList al = parent.getData().getAntennaList();
        for (Antenna a : al.getAntennaList()) {
            a.setActive(false);
        }
        if (al.getAntenna(ai) != null)
            al.getAntenna(ai).setActive(true);
    }

    /**
     * Selects the antenna whose index is stored in the clicked radio item's name.
     */
    private final ActionListener selectAntennaActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
            int ai = name2num(((JMenuItem) evt.getSource()).getName());

            if (ai < 0) {
                return;
            }

            System.out.println("selectAntennaMenuAction: " + ai);
            setSelectedAntennaIndex(ai);
        }
    };

    /**
     * Asks for confirmation, then empties the slot and marks unsaved changes. When the deleted
     * antenna was selected, setSelectedAntennaIndex moves to the nearest remaining index, or
     * creates antenna 0 if none remain. The final refresh rebuilds the menus for deletions of
     * unselected antennas too.
     */
    private final ActionListener deleteAntennaActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
            int ai = name2num(((JMenuItem) evt.getSource()).getName());

            if (ai < 0) {
                return;
            }

            System.out.println("deleteAntennaActionListener: delete antenna " + ai);

            int sure = JOptionPane.showConfirmDialog(null,
                    String.format(bundle.getString("MainFrame.AskDeleteAntenna.text"),
                            DataPanelController.getAntennaIndexChar(ai)),
                    null, JOptionPane.YES_NO_OPTION);
            if (sure != JOptionPane.YES_OPTION) {
                return;
            }

            System.out.println("user confirmed deleting antenna " + ai);

            parent.getData().getAntennaList().set(ai, null);
            parent.setUnsavedChanges(true);

            if (ai == selectedAntenna)
                setSelectedAntennaIndex(ai);
            refresh();
        }

    };

    /**
     * After confirmation, creates an antenna in the next free slot, selects it and goes to step 1;
     * with no free slot nothing changes. Going back to step 1 is never validated, so it cannot be
     * refused.
     */
    private ActionListener addAntennaActionListener = new ActionListener() {

        @Override
        public void actionPerformed(ActionEvent evt) {
            System.out.println("actionPerformed: " + evt.paramString());

            int sure = JOptionPane.showConfirmDialog(null,
                    bundle.getString("MainFramePanelSimple.AddAntenna.Ask.text"),
                    null, JOptionPane.YES_NO_OPTION);
            if (sure != JOptionPane.YES_OPTION)
                return;

            Integer ai = addAntenna();

            if (ai != null) {
                setSelectedAntennaIndex(ai);
                setStep(1);
            }

        }
    };

    /**
     * After confirmation, stores a new Antenna built from the selected one in the next free slot,
     * marks unsaved changes, selects the copy and returns to step 1; with no free slot nothing
     * changes.
     */
    private ActionListener copyAntennaActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent evt) {
            System.out.println("actionPerformed: " + evt.paramString());

            int sure = JOptionPane.showConfirmDialog(null,
                    String.format(bundle.getString("MainFramePanelSimple.CopyAntenna.Ask.text"),
                            DataPanelController.getAntennaIndexChar(selectedAntenna)),
                    null, JOptionPane.YES_NO_OPTION);
            if (sure != JOptionPane.YES_OPTION)
                return;

            WasaData data = parent.getData();
            Integer ai = data.getAntennaList().getNextFreeAntennaIndex();
            if (ai != null) {
                data.getAntennaList().setAntenna(ai, new Antenna(data.getAntennaList().getAntenna(selectedAntenna)));
                parent.setUnsavedChanges(true);
                setSelectedAntennaIndex(ai);

                setStep(1);
            }
        }

    };

    /**
     * Writes the visible step's pending editor values into the model so a save includes them.
     */
    @Override
    public void prepareSave() {
        System.out.println("MainFramePanel.prepareSave");
        inputPanelController.updateDataFromStep();
    }

    /**
     * Selects index 0, which creates antenna 0 if the list is empty, before the parent class
     * handles the new data, then clears any displayed results.
     */
    @Override
    public void newData() {
        setSelectedAntennaIndex(0);
        super.newData();
        inputPanelController.antennaSelectionChanged();
    }

}
