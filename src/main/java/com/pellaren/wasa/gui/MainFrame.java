package com.pellaren.wasa.gui;

import com.pellaren.wasa.core.GUIGlue;
import com.pellaren.wasa.forms.FormFiller;
import com.pellaren.wasa.forms.FormFiller_Anzeige;
import com.pellaren.wasa.forms.FormFiller_Konfigur;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * The JFrame showing the filling in of Wasa data, which may be saved.
 * Fine points of layout and behavior are delegated to the MainFramePanel
 * derivatives.
 *
 */
public final class MainFrame extends JFrame {
    private static final long serialVersionUID = 1L;

    private final ResourceBundle bundle = WasaApp.getResources();

    /**
     * Whether "expert mode" is configured: used to enable some fancier
     * features by default.
     */
    private boolean expertMode;

    /**
     * Whether "developer mode" is configured: used to enable some features
     * available in development, but not desired in final version
     */
    private boolean devMode;

    /**
     * The product name, used for titling the main frame containing the form.
     */
    private final String progTitle;

    /**
     * The data filled into the form.
     */
    private WasaData data = new WasaData();

    /**
     * The file it is linked to (or not if none)
     */
    private WasaFile file = new WasaFile();

    /**
     * The directory where the application was installed
     */
    private static final File appDirectory =
        new File(MainFrame.class.getProtectionDomain().getCodeSource().getLocation().getPath());

    /**
     * The directory where the last file was opened or saved
     */
    private static File workingDirectory;

    /**
     * Determines whether there are unsaved changes to this file form.
     */
    private boolean unsavedChanges;

    /**
     * Links GUI to the user methods
     */
    protected GUIGlue glue;

    private MainFramePanel mainFramePanel;
    private JMenuItem aboutLicenseMenuItem;
    private JMenu aboutMenu;
    private JMenuItem checkAntennasMenuItem;
    private JMenuItem createPDFsMenuItem;
    private JMenu fileMenu;
    private JMenuItem fileNewMenuItem;
    private JMenuItem fileOpenMenuItem;
    private JMenuItem fileQuitMenuItem;
    private JMenuItem fileSaveAsMenuItem;
    private JMenuItem fileSaveMenuItem;
    private JPanel mainFrameJPanel;
    private JMenuBar topMenuBar;

    /**
     * Only builds the frame and its menus. setExpertMode and setDevMode must be called before
     * init(), because init() creates the mode-specific panel. Until init() runs, mainFramePanel is
     * null, so loading, saving, refreshing, starting new data and the About dialog must wait for
     * it.
     */
    public MainFrame() {
        // controlled close, asking about unsaved changes first
        this.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                exit();
            }
        });
        // workingDirectory is static and shared by every frame. Each new frame resets it to the
        // location the class was loaded from, which is the jar file or the classes directory.
        MainFrame.workingDirectory = MainFrame.appDirectory;

        initComponents();
        // The glue is only constructed here. Its init() runs at the start of init(), before the
        // panel exists.
        glue = new GUIGlue(this);

        // progTitle is assigned after initComponents. Nothing reads it before init(), where
        // updateWindowTitle is first called.
        progTitle = bundle.getString("WasaMainFrame.title");
        final URL iconURL = this.getClass().getResource("/com/pellaren/wasa/gui/wwicon.png");
        if (iconURL != null) {
            this.setIconImage(Toolkit.getDefaultToolkit().getImage(iconURL));
        }
    }

    /**
     * This method is called from within the constructor to initialize the
     * main frame and its menus without respect to the expert state; the
     * mode specific panel is created later in init().
     *
     */

    private void initComponents() {
        mainFrameJPanel = new JPanel();
        topMenuBar = new JMenuBar();
        fileMenu = new JMenu();
        fileNewMenuItem = new JMenuItem();
        fileOpenMenuItem = new JMenuItem();
        fileSaveMenuItem = new JMenuItem();
        fileSaveAsMenuItem = new JMenuItem();
        createPDFsMenuItem = new JMenuItem();
        checkAntennasMenuItem = new JMenuItem();
        fileQuitMenuItem = new JMenuItem();
        aboutMenu = new JMenu();
        aboutLicenseMenuItem = new JMenuItem();

        // Closing goes only through the window listener. exit() may decline when the user cancels
        // the unsaved-changes question, so the frame must not close or dispose on its own.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

        mainFrameJPanel.setName("mainFrameJPanel"); // NOI18N

        final GroupLayout mainFrameJPanelLayout = new GroupLayout(mainFrameJPanel);
        mainFrameJPanel.setLayout(mainFrameJPanelLayout);
        // The panel starts at 797 x 509 and may grow without limit. Its real content is filled in
        // by the mode-specific MainFramePanel in init().
        mainFrameJPanelLayout.setHorizontalGroup(
            mainFrameJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 797, Short.MAX_VALUE)
        );
        mainFrameJPanelLayout.setVerticalGroup(
            mainFrameJPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 509, Short.MAX_VALUE)
        );

        topMenuBar.setName("topMenuBar"); // NOI18N

        fileMenu.setText(bundle.getString("MainFrame.Menu.File.text")); // NOI18N

        fileNewMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
        fileNewMenuItem.setText(bundle.getString("MainFrame.Menu.File.New.text")); // NOI18N
        fileNewMenuItem.setName("fileNewMenuItem"); // NOI18N
        fileNewMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                fileNewMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(fileNewMenuItem);

        fileOpenMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
        fileOpenMenuItem.setText(bundle.getString("MainFrame.Menu.File.Open.text")); // NOI18N
        fileOpenMenuItem.setName("fileOpenMenuItem"); // NOI18N
        fileOpenMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                fileOpenMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(fileOpenMenuItem);

        fileSaveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
        fileSaveMenuItem.setText(bundle.getString("MainFrame.Menu.File.Save.text")); // NOI18N
        fileSaveMenuItem.setName("fileSaveMenuItem"); // NOI18N
        fileSaveMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                fileSaveMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(fileSaveMenuItem);

        fileSaveAsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK));
        fileSaveAsMenuItem.setText(bundle.getString("MainFrame.Menu.File.SaveAs.text")); // NOI18N
        fileSaveAsMenuItem.setName("fileSaveAsMenuItem"); // NOI18N
        fileSaveAsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                fileSaveAsMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(fileSaveAsMenuItem);

        createPDFsMenuItem.setText(bundle.getString("MainFrame.Menu.File.CreatePDFs.text")); // NOI18N
        createPDFsMenuItem.setName("createPDFsAsMenuItem"); // NOI18N
        createPDFsMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                createPDFsActionPerformed(evt);
            }
        });
        fileMenu.add(createPDFsMenuItem);

        checkAntennasMenuItem.setText("Check antennas");
        checkAntennasMenuItem.setName("checkAntennasMenuItem");
        checkAntennasMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                checkAntennasMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(checkAntennasMenuItem);

        fileQuitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
        fileQuitMenuItem.setText(bundle.getString("MainFrame.Menu.File.Quit.text")); // NOI18N
        fileQuitMenuItem.setName("fileQuitMenuItem"); // NOI18N
        fileQuitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                fileQuitMenuItemActionPerformed(evt);
            }
        });
        fileMenu.add(fileQuitMenuItem);

        topMenuBar.add(fileMenu);

        aboutMenu.setText(bundle.getString("WasaMainFrame.aboutMenu.text")); // NOI18N
        aboutMenu.setName("aboutMenu"); // NOI18N

        aboutLicenseMenuItem.setText(bundle.getString("WasaMainFrame.aboutMenuLicense.text")); // NOI18N
        aboutLicenseMenuItem.setName("aboutLicenseMenuItem"); // NOI18N
        aboutLicenseMenuItem.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                aboutLicenseMenuItemActionPerformed(evt);
            }
        });
        aboutMenu.add(aboutLicenseMenuItem);

        topMenuBar.add(aboutMenu);

        setJMenuBar(topMenuBar);

        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainFrameJPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(mainFrameJPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        pack();
    }

    /**
     * Initializes the main frame names and content, having the panels
     * initialize and pack themselves
     */
    public void init() {
        glue.init();
        // These flags are read only here. Changing devMode or expertMode after init() neither
        // shows nor hides this item nor swaps the panel. expertMode still affects the title and
        // createPDFs.
        checkAntennasMenuItem.setVisible(devMode);
        if (expertMode) {
            mainFramePanel = new MainFramePanelExpert(this, mainFrameJPanel);
        } else {
            mainFramePanel = new MainFramePanelSimple(this, mainFrameJPanel);
        }
        // This order follows the MainFramePanel contract: build the components, pack so that sizes
        // are known, then call init().
        mainFramePanel.initComponents();
        pack();
        mainFramePanel.init();
        Dimension dimension = getSize();
        System.out.println("size: " + dimension.width + " x " + dimension.height);
        dimension = getMinimumSize();
        System.out.println("min : " + dimension.width + " x " + dimension.height);
        // The packed size becomes the minimum, so the window cannot be shrunk below what the
        // layout needs.
        setMinimumSize(getSize());
        dimension = getMinimumSize();
        System.out.println("min : " + dimension.width + " x " + dimension.height);
        // A null argument centres the frame on the screen.
        setLocationRelativeTo(null);
        updateWindowTitle();
        pack();
    }

    public boolean isExpertMode() {
        return expertMode;
    }

    public void setExpertMode(final boolean expertMode) {
        this.expertMode = expertMode;
    }

    /**
     * @return the devMode
     */
    public boolean isDevMode() {
        return devMode;
    }

    /**
     * @param devMode the devMode to set
     */
    public void setDevMode(boolean devMode) {
        this.devMode = devMode;
    }

    /**
     * Returns the data currently filled into this form.
     *
     * @return filled in
     */
    public WasaData getData() {
        return data;
    }

    /**
     * Determines whether there are unsaved changes to this file.
     *
     * @return change-status
     */
    public boolean getUnsavedChanges() {
        return unsavedChanges;
    }

    /**
     * Marks whether there are unsaved changes to this file.
     *
     * @param unsavedChanges changed-status, after choosing open this
     * initially is definitely still a FALSE
     */
    public void setUnsavedChanges(final boolean unsavedChanges) {
        this.unsavedChanges = unsavedChanges;
        // The title shows a trailing " *" while changes are unsaved, so it is rebuilt on every
        // change of the flag.
        updateWindowTitle();
    }

    /**
     * load the filling from the filename specified
     *
     * @param filename name of Xml file to load
     */
    public void loadFile(final String filename) {
        System.out.println("open file " + filename);
        // The panel is reset before the data is replaced and told about the new data with
        // newData() afterwards, as the reset()/refresh() contract requires.
        mainFramePanel.reset();
        data = file.open(filename);
        if (data == null) {
            // no data could be read, start with empty data
            System.out.println("file.open(" + filename +
                    ") returned no data, using new WasaData instance");
            data = new WasaData();
        }
        mainFramePanel.newData();
        // Freshly loaded data counts as saved, even when it fell back to empty data.
        setUnsavedChanges(false);
    }

    private boolean saveFile() {
        boolean saved;

        // prepareSave runs on every Save, including when Save falls through to Save As. The Save
        // As menu item calls saveFileAs directly, without it.
        mainFramePanel.prepareSave();
        // A null name means the data was never opened from or saved to disk.
        if (file.getFileName() == null) {
            // file was not opened from disk, use FileChooser
            saved = saveFileAs();
        } else {
            // use already choosen name
            saved = file.save(data);
            // The unsaved mark is cleared only when writing succeeded.
            setUnsavedChanges(!saved);
        }
        return saved;
    }

    private boolean saveFileAs() {
        boolean saved = false;
        final JFileChooser fileChooser = new JFileChooser(workingDirectory);
        fileChooser.addChoosableFileFilter(
            new WasaFileFilter(bundle.getString("WasaFileFilter.Description.text"), "xml"));
        final int returnValue = fileChooser.showSaveDialog(this);
        // The directory is remembered even when the dialog is cancelled.
        MainFrame.workingDirectory = fileChooser.getCurrentDirectory();

        if (returnValue == JFileChooser.APPROVE_OPTION) {
            String filename = fileChooser.getSelectedFile().getAbsolutePath();
            // the file extension is added here, not by the JFileChooser

            if (!filename.endsWith(".xml")) {
                // The check is case-sensitive: "station" becomes "station.xml".
                System.out.println("added default file extension xml");
                filename += ".xml";
            }
            System.out.println("saveFileAs " + filename);
            saved = file.save(data, filename);
            setUnsavedChanges(!saved);
        } else {
            System.out.println("file save cancelled");
        }
        return saved;
    }

    /**
     * Exits Wasa and returns to the OS.
     *
     */
    private void exit() {
        // Returns without exiting when the user cancels, or when the requested save did not
        // complete.
        if (!askUnsavedData(bundle.getString("MainFrame.exit.text"))) {
            return;
        }
        System.out.println("programm exit");
        System.exit(0);
    }

    /**
     * Offers to save pending changes before an action that would drop them; event is the dialog
     * title. Returns true when the caller may go on: there are no changes, the changes were saved,
     * or the user chose to discard them.
     */
    private boolean askUnsavedData(final String event) {
        if (getUnsavedChanges()) {
            final int choice = JOptionPane.showConfirmDialog(this,
                    bundle.getString("MainFrame.confirmSaveChanges.text"),
                    event,
                    JOptionPane.YES_NO_CANCEL_OPTION);
            switch (choice) {
            case JOptionPane.YES_OPTION:
                // Returns false if the save failed or Save As was cancelled, so the caller aborts.
                return saveFile();
            case JOptionPane.NO_OPTION:
                return true;
            // Both Cancel and closing the dialog abort.
            default:
                return false;
            }
        }
        return true;
    }

    /**
     * Updates the title of the window
     */
    public void updateWindowTitle() {
        // The result looks like "<progTitle> - <path> *", followed by the expert-mode text when
        // expertMode is set.
        final StringBuilder title = new StringBuilder(128);
        title.append(progTitle);
        if (file != null && file.getFileName() != null) {
            title.append(" - ");
            title.append(file.getFileName());
        }
        if (getUnsavedChanges()) {
            title.append(" *");
        }
        if (expertMode) {
            title.append(" ");
            title.append(bundle.getString("MainFrame.extendedModeTitle.text"));
        }
        setTitle(title.toString());
    }

    /**
     * Returns a digest of the filled in form. Which may be used to identify it.
     *
     * @return digest
     */
    public String createFormDigest() {
        return data.getFormDigest();
    }

    /**
     * Creates the PDF files for the filled in form, that is the
     * Konfigurationsformular, the Anzeigeformular, and a
     * xml file with the data contained in the forms.
     * Different handling for "simple" vs "expert" mode:
     * Simple:
     * - use active antennas list
     * Expert:
     * - Antennas are chosen in a dialog, which may cancel the operation
     *
     */
    public void createPDFs() {
        // to have same user data in all pdfs
        final UserData userData = data.getUserData();
        final WasaData.AntennaList antennaList = data.getAntennaList();
        AntennaChoiceDialog antennaChoiceDialog = null;
        // incomplete operator data count as none, as for the form fillers: no form is filled
        if (!userData.isComplete()) {
            ErrorWindow.show(this, bundle.getString("FormFiller.Error.NoUserData.text"));
            return;
        }

        if (expertMode) { // create forms only with active <=> checked antennas
            // freeze the antenna list data, and ask which antennas should be used
            antennaChoiceDialog = new AntennaChoiceDialog(this, antennaList, bundle.getString("MainFrame.Declaration.AntennaChoice.text"));
            // The current active flags are recorded before the dialog can change them, so
            // restoreActiveState() can put them back after printing.
            antennaChoiceDialog.dumpActiveState();
            antennaChoiceDialog.setVisible(true);
            System.out.println("AntennaChoiceDialog confirmed?" + antennaChoiceDialog.isConfirmed());
            if (!antennaChoiceDialog.isConfirmed()) {
                // the user cancelled the antenna choice, so no PDFs are created
                antennaChoiceDialog.restoreActiveState();
                return;
            }
        }
        System.out.println("Form Digest = "+createFormDigest());

        String directory = determineTargetDirectory();
        if (directory == null) {
            System.out.println("No target directory has been choosen.\n Couldn't save the PDFs");
            if (antennaChoiceDialog != null) {
                antennaChoiceDialog.restoreActiveState();
            }
            return;
        } else {
            // append the OS specific separator character
            directory += System.getProperty("file.separator");
        }

        // The digest is taken once and shared. The XML name carries its first 16 characters and
        // FormFiller gets the full value, so the XML and the PDFs carry the same hash. A digest
        // shorter than 16 characters makes substring throw.
        final String digest = createFormDigest();
        // use target directory an hash in PDFs as link, should hav same
        // name as "official" XML which may hhave been opened and changed
        // manually => remember current fine and restore
        final String oldFilename = file.getFileName();
        // Name pattern: <stationCode>_<yyyy-MM-dd>_<first 16 digest characters>.xml, using today's
        // date.
        final String tempFilename = data.getUserData().getStationCode() + "_" +
                new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_" +
                digest.substring(0, 16)+ "." + "xml";
        // The return value is ignored and the unsaved mark is left untouched. This copy does not
        // count as saving the form.
        file.save(data, directory + tempFilename);
        // wothout restore the still unchangend new or open filename
        // may be overwritten later, killing some data forever
        file.setFileName(oldFilename);

        // The hash is static and is set before either form is filled.
        FormFiller.setHash(digest);

		// start working on generating the PDF files
        final FormFiller_Anzeige anzeigeForm = new FormFiller_Anzeige();
        anzeigeForm.setDirectory(directory);
        anzeigeForm.setUserData(userData);
        // Both forms get the active antennas, which in expert mode reflect the choice made in the
        // dialog.
        anzeigeForm.setAntennas(antennaList.getActiveAntennaList());
        anzeigeForm.setXmlFilename(tempFilename);
        anzeigeForm.createPDF();

        final FormFiller_Konfigur konfigurForm = new FormFiller_Konfigur();
        konfigurForm.setDirectory(directory);
        konfigurForm.setGUIGlue(glue);
        konfigurForm.setUserData(userData);
        konfigurForm.setAntennas(antennaList.getActiveAntennaList());
        konfigurForm.createPDF();

        // now that all data is printed, restore the antennas' active state
        if (antennaChoiceDialog != null) {
            antennaChoiceDialog.restoreActiveState();
        }
    }

    /**
     * Receives the target directory for PDF generation.
     *
     * @return Resulting directory or NULL if none
     */
    private String determineTargetDirectory() {
        final JFileChooser fileChooser = new JFileChooser(workingDirectory);
        fileChooser.setDialogTitle(bundle.getString("MainFrame.Declaration.TargetDir.text"));
        // Only directories can be selected, and the dialog is shown with a Save button.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        final int returnValue = fileChooser.showSaveDialog(this);
        // The directory is remembered even when the dialog is cancelled.
        MainFrame.workingDirectory = fileChooser.getCurrentDirectory();
        if (returnValue == JFileChooser.APPROVE_OPTION) {
            return fileChooser.getSelectedFile().getAbsolutePath();
        }
        System.out.println("file save cancelled");
        return null;
    }

    public GUIGlue getGlue() {
        return glue;
    }

    public void refresh() {
        mainFramePanel.refresh();
    }

    private void fileQuitMenuItemActionPerformed(final ActionEvent evt) {
        exit();
    }

    private void fileOpenMenuItemActionPerformed(final ActionEvent evt) {

        if (!askUnsavedData(bundle.getString("MainFrame.new.text"))) {
            return;
        }
        final JFileChooser fileChooser = new JFileChooser(workingDirectory);
        fileChooser.addChoosableFileFilter(
            new WasaFileFilter(bundle.getString("WasaFileFilter.Description.text"), "xml"));
        final int returnValue = fileChooser.showOpenDialog(this);
        MainFrame.workingDirectory = fileChooser.getCurrentDirectory();

        if (returnValue == JFileChooser.APPROVE_OPTION) {
            final String filename = fileChooser.getSelectedFile().getAbsolutePath();
            loadFile(filename);
        } else {
            System.out.println("file open cancelled");
        }
    }

    private void fileSaveMenuItemActionPerformed(final ActionEvent evt) {
        saveFile();
    }

    private void fileSaveAsMenuItemActionPerformed(final ActionEvent evt) {
        saveFileAs();
    }

    private void createPDFsActionPerformed(final ActionEvent evt) {
        createPDFs();
    }

    private void fileNewMenuItemActionPerformed(final ActionEvent evt) {
        initData();
    }

    private void checkAntennasMenuItemActionPerformed(final ActionEvent evt) {
        // Each entry returned is listed by its NEC name, one per line. An empty result is reported
        // as nothing missing.
        final ArrayList<NecData> bad = AntennaModelList.getInstance().checkNecFiles();
        if (bad.isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "No missing NEC files",
                    "Check for missing NEC files", JOptionPane.INFORMATION_MESSAGE);
        } else {
            final StringBuilder text = new StringBuilder();
            for (NecData necData : bad) {
                text.append(necData.getNecName()).append("\n");
            }
            JOptionPane.showMessageDialog(this,
            text.toString(),
            "Check for missing NEC files", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void aboutLicenseMenuItemActionPerformed(final ActionEvent evt) {
        aboutMenu.setSelected(false);

        // getFrame() returns this frame, so the dialog is owned by this frame and placed at its
        // location.
        final EscapeDialog dialog = new EscapeDialog(mainFramePanel.getFrame(),
                bundle.getString("WasaMainFrame.aboutMenu.text"), true);
        dialog.setLocation(mainFramePanel.getFrame().getLocation());
        final JPanel panel = new AboutPanel(dialog);
        dialog.add(panel);
        dialog.setResizable(false);
        dialog.pack();
        dialog.setVisible(true);
    }

    public JMenuBar getTopMenuBar() {
        return topMenuBar;
    }

    /**
     * Cleans the MainFrame and all its subcomponents into
     * some initial state. Called on new file or other very
     * fundamental operations.
     *
     */
    public void initData() {
        // Cancelling leaves the data, the file link and the panel unchanged.
        if (!askUnsavedData(bundle.getString("MainFrame.new.text"))) {
            return;
        }
        mainFramePanel.reset();
        data = new WasaData();
        // The link to the previous file is dropped together with its data.
        file = new WasaFile();
        mainFramePanel.newData();
        setUnsavedChanges(false);
    }

    /**
     * Returns the installation directory, useful to find
     * (Wasa-)related resources
     *
     * @return installation directory
     */
    public static File getAppDirectory() {
        return appDirectory;
    }

    /**
     * Returns the last opened or saved directory
     *
     * @return workingDirectory
     */
    public static File getWorkingDirectory() {
        return workingDirectory;
    }

    /**
     * sets the last opened or saved directory
     *
     * @param aWorkingDirectory the new workingDirectory
     */
    public static void setWorkingDirectory(final File aWorkingDirectory) {
        workingDirectory = aWorkingDirectory;
    }
}
