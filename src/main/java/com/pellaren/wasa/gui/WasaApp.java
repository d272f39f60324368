/*
 * Starts the application under the Swing Application Framework. main hands the class to launch,
 * initialize reads command-line flags into instance and static fields, and startup either opens a
 * welcome frame or builds the main frame directly. startMainFrame stores the frame in a static
 * field that getWasaMainFrame exposes, and getResources hands out one shared resource bundle.
 */
package com.pellaren.wasa.gui;

import java.awt.Window;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.jdesktop.application.SingleFrameApplication;

public class WasaApp extends SingleFrameApplication {

    /**
     * Loaded once during class initialization, so a missing bundle throws there before any frame
     * exists.
     */
    private static final ResourceBundle bundle =
            ResourceBundle.getBundle("com/pellaren/wasa/gui/Bundle");
    //Property defining the working directory
    public static final String workDir = System.getProperty("user.dir")
            + File.separator;
    //file extension
    public static final String defaultFileExtension = "xml";
    public String loadFile;
    /**
     * Boolean rather than boolean, because null means neither -e nor -s was given, and startup
     * uses that to show the welcome frame.
     */
    public Boolean expertMode;
    public static boolean devMode = false;
    public static final String versionString = "V 2.01 (11.09.2018)";
    static MainFrame wasaMainFrame;

    public static MainFrame getWasaMainFrame() {
        return wasaMainFrame;
    }

    public static void setWasaMainFrame(MainFrame wasaMainFrame) {
        WasaApp.wasaMainFrame = wasaMainFrame;
    }

    public static ResourceBundle getResources() {
        return bundle;
    }

    @Override
    protected void initialize(String[] args) {
        // Arguments are read in order and later ones win. For example, "-e -s file.xml" ends in
        // simple mode with file.xml to load, and any unrecognized flag is also taken as a file
        // name.
        for (String s : args) {
            if (s.equals("-e")) {
                expertMode = true;
            } else if (s.equals("-s")) {
                expertMode = false;
            } else if (s.equals("-dev")) {
                devMode = true;
            } else {
                loadFile = s;
            }
        }
        // Without -dev, standard output is closed, so later System.out.println calls, including
        // the one in startMainFrame, print nothing.
        if (!devMode) {
            System.out.close();
        }

    }

    @Override
    protected void startup() {
       if (expertMode == null) {
            // Start the Welcome frame
            WelcomeFrame w = new WelcomeFrame(this);
            w.setVisible(true);
        } else {
            // If mode is specified start the main frame directly
            startMainFrame(expertMode);
        }
    }

    public void startMainFrame(boolean eMode) {
        System.out.println("starting the main window in " + (eMode ? "expert" : "simple") + " mode ...");
        //set static field
        wasaMainFrame = new MainFrame();
        // Both modes are set before init runs and before a file or the default data is loaded into
        // the frame.
        wasaMainFrame.setExpertMode(eMode);
        wasaMainFrame.setDevMode(devMode);
        wasaMainFrame.init();
        if (loadFile != null) {
            wasaMainFrame.loadFile(loadFile);
        } else {
            wasaMainFrame.initData();
        }
        // Showing is queued on the event dispatch thread, so the frame appears only after the work
        // already queued there.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                show(wasaMainFrame);
            }

        });
    }        

    /**
     * Left empty on purpose: no customization of the root window.
     */
    @Override
    protected void configureWindow(Window root) {
    }

    public static void main(String[] args) {
        launch(WasaApp.class, args);
    }
}
