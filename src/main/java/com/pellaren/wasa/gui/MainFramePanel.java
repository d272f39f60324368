package com.pellaren.wasa.gui;

import com.pellaren.wasa.core.GUIGlue;

import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A MainFrame panel is the part of a MainFrame which may be different from
 * another one. For now, each MainFrame has only one panel, and the only
 * difference is the contents and location of each element.
 *
 */
public abstract class MainFramePanel extends JPanel {
    protected final ResourceBundle bundle = WasaApp.getResources();

    /**
     * The frame which owns this panel.
     */
    protected MainFrame parent;

    /**
     * The individual panel that is displayed within the parent
     */
    protected JPanel panel;

    /**
     * The controller that ensures that variable data is correctly displayed
     */
    DataPanelController dataPanelController;

    /**
     * Initializes a new panel which is part of an already existing
     * parent. This is the constructor to be used by derived classes.
     *
     * @param parent creator
     * @param panel filled in place.
     */
    public MainFramePanel(final MainFrame parent, final JPanel panel) {
        // Both references are kept as given. MainFrame passes its content JPanel, which subclasses
        // fill.
        this.parent = parent;
        this.panel = panel;
    }

    /**
     * Called by the owning MainFrame to initialize the form.
     *
     */
    protected abstract void initComponents();

    /**
     * Prepares actual display of the dialog, after the components
     * have been initialized and packed.
     *
     */
    public void init() {
    }

    /**
     * Refreshes the visual state of this panel to be based on
     * the user data.  Called when newly loading data to recreate
     * the visual state which caused the system to be in this
     * state.
     *
     */
    public abstract void refresh();

    /**
     * Resets the visual state of the components to the initial value.
     * Subsequently refresh() must be called. Required to handle the
     * case of the same panel is reused for multiple files which are opened.
     *
     */
    public abstract void reset();

    /**
     * Does nothing by default; subclasses may override it.
     */
    public void setDataDisplayOffset(final int dataDisplayOffset) {
    }

    /**
     * @return container
     */
    public MainFrame getFrame() {
        return parent;
    }

    /**
     * @return data of the container
     */
    public WasaData getData() {
        return parent.getData();
    }

    /**
     * Informs the main dialog that the user has changed the display
     * of data, marking the data as having unsaved changes.
     */
    public void changedData() {
        // Goes through setUnsavedChanges, so the window title gains its unsaved marker as well.
        parent.setUnsavedChanges(true);
    }

    /**
     * @return gui glue of the container
     */
    public GUIGlue getGlue() {
        return parent.getGlue();
    }

    /********************************************************************
     * Called when data is prepared to be saved to disk.
     * May be necessary in order to correct some forms of data changed by
     * the user whose modification is correct, but may not be allowed to
     * be saved.
     */
    public void prepareSave() {
    }

    /**
     * Called when new data has been given to this panel.
     * The standard handling is to call refresh().
     *
     */
    public void newData() {
        refresh();
    }

    /**
     * Scale and set an image to a given Label
     *
     * @param aLabel Label to put pic into
     * @param aPicPath resource path of the pic
     * @param aWidth to scale pic to
     */
    public void setLabelImage(final JLabel aLabel, final String aPicPath, final int aWidth) {
        System.out.println("setLabelImage: using " + aPicPath + " with width " + aWidth);
        // A path starting with "/" is resolved from the class path root; otherwise it is resolved
        // relative to the package of the runtime subclass. The resource must exist.
        final ImageIcon icon = new ImageIcon(getClass().getResource(aPicPath));
        // Scaling keeps the aspect ratio. A 400 x 300 image with aWidth 200 gives scaling 0.5 and
        // a result of 200 x 150. The int casts truncate, so fractional sizes round down.
        final double scaling = (double) aWidth / icon.getIconWidth();

        final int w = (int) (scaling * icon.getIconWidth());
        final int h = (int) (scaling * icon.getIconHeight());

        final Image image = icon.getImage().getScaledInstance(w, h, Image.SCALE_SMOOTH);

        aLabel.setIcon(new ImageIcon(image));
    }
}
