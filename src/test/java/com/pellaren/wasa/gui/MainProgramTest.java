/*
 * Starts the application and drives main frames through the first menu and answered option panes
 * and file choosers. The helpers build a frame with initialised data, click first-menu items by
 * component name, and fill a WasaData with two catalogue antennas, a call sign and a city. The
 * tests cover the welcome window and both modes, and saving and reopening a project with an
 * unchanged form digest. They also check that setting a guard distance marks unsaved changes and
 * that New asks before discarding data.
 */
package com.pellaren.wasa.gui;

import static com.pellaren.wasa.gui.EditorAntennaTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.jdesktop.application.Application;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main program's start, its File menu and the About dialog, driven as a user would.
 */
class MainProgramTest {

    /**
     * Runs initData on the event dispatch thread before returning the frame, so callers can fill
     * its data at once.
     */
    static MainFrame newFrame(boolean expert) throws Exception {
        MainFrame f = frame(expert);
        onEdt(f::initData);
        return f;
    }

    /**
     * Only the first menu's components are searched, matched by component name rather than label
     * text. A name with no match clicks nothing and raises no error.
     */
    static void clickMenu(MainFrame f, String name) throws Exception {
        onEdt(() -> {
            for (Component c : f.getTopMenuBar().getMenu(0).getMenuComponents()) {
                if (name.equals(c.getName())) {
                    ((JMenuItem) c).doClick();
                }
            }
        });
    }

    /** Two antennas from the catalogue and user data, as the editors leave them. */
    static void fill(WasaData data) {
        // Uses the catalogue's first maker and its first two models, one for antenna 0 and one for
        // antenna 1. Each antenna takes the first frequency its model's collection iterates. The
        // heights become 10.0 and 11.0 m; the 11.0 is read back in savesAndOpensAProject. If the
        // maker has fewer than two models, get(i) throws.
        AntennaModelList list = AntennaModelList.getInstance();
        String maker = list.getMakerList().get(0);
        for (int i = 0; i < 2; i++) {
            Antenna a = data.getAntennaList().getOrCreateAntenna(i, true);
            a.setModel(list.getAntennaModelByMakerModel(maker, list.getModelListByMaker(maker).get(i)));
            a.setFrequency(a.getModel().getFrequencies().iterator().next());
            a.getOrientation().setHeight(10.0 + i);
            a.getTransmitter().setPower(100.0);
            a.getTransmitter().setTransmitScheme(Transmitter.TransmitScheme.FM);
            a.getTransmitter().setTxCycle(3);
        }
        data.getUserData().setUserCallCode("DL1ABC");
        data.getUserData().setCityAddress("Bonn");
    }

    @Test
    void startsWithWelcomeThenBothModes() throws Exception {
        Application.launch(WasaApp.class, new String[] {"-dev"});
        WelcomeFrame[] welcome = new WelcomeFrame[1];
        // Polls the window list every 100 ms, at most 100 times (about 10 s), for a showing
        // WelcomeFrame.
        for (int i = 0; i < 100 && welcome[0] == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows()) {
                if (w instanceof WelcomeFrame && w.isShowing()) {
                    welcome[0] = (WelcomeFrame) w;
                }
            }
        }
        assertNotNull(welcome[0], "welcome frame");
        // Escape is sent as a KEY_PRESSED event on the root pane. The loop below then waits up to
        // about 10 s for the main frame to show.
        onEdt(() -> welcome[0].dispatchEvent(new KeyEvent(welcome[0].getRootPane(), KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
        for (int i = 0; i < 100 && (WasaApp.getWasaMainFrame() == null
                || !WasaApp.getWasaMainFrame().isShowing()); i++) {
            Thread.sleep(100);
        }
        MainFrame simple = WasaApp.getWasaMainFrame();
        assertTrue(simple.isShowing());
        assertFalse(simple.isExpertMode());
        // The first child of the content pane must itself hold components, which shows that the
        // simple mode built its content.
        assertTrue(((Container) simple.getContentPane().getComponent(0)).getComponentCount() > 0);
        assertEquals(WasaApp.getResources().getString("WasaMainFrame.title"), simple.getTitle());

        onEdt(() -> Application.getInstance(WasaApp.class).startMainFrame(true));
        // After startMainFrame(true), getWasaMainFrame must return an expert frame. Its title ends
        // with the extended-mode text and gains " *" once there are unsaved changes.
        MainFrame expert = WasaApp.getWasaMainFrame();
        assertTrue(expert.isExpertMode());
        assertTrue(expert.getTitle().endsWith(
                WasaApp.getResources().getString("MainFrame.extendedModeTitle.text")));
        onEdt(() -> expert.setUnsavedChanges(true));
        assertTrue(expert.getTitle().contains(" *"));
    }

    @Test
    void savesAndOpensAProject(@TempDir Path dir) throws Exception {
        MainFrame f = newFrame(true);
        fill(f.getData());
        // The digest is taken before saving, so the reopened data can be compared with it.
        String digest = f.getData().getFormDigest();
        File file = dir.resolve("station").toFile();
        // The chooser gets a path without an extension, and the saved file is expected at that
        // path plus ".xml".
        answer(JFileChooser.class, c -> {
            c.setSelectedFile(file);
            c.approveSelection();
        });
        clickMenu(f, "fileSaveAsMenuItem");
        File saved = new File(file.getPath() + ".xml");
        assertTrue(saved.isFile());

        MainFrame g = newFrame(false);
        onEdt(() -> g.loadFile(saved.getPath()));
        assertEquals(digest, g.getData().getFormDigest());
        assertEquals("DL1ABC", g.getData().getUserData().getUserCallCode());
        assertEquals(11.0, g.getData().getAntennaList().get(1).getOrientation().getHeight());
        assertNotNull(g.getData().getAntennaList().get(1).getModel());

        // a file that is no project opens as new data and stays unlinked, so Save cannot overwrite it
        Path other = Files.writeString(dir.resolve("other.xml"), "");
        answer(JOptionPane.class, p -> p.setValue(JOptionPane.OK_OPTION));
        onEdt(() -> g.loadFile(other.toString()));
        assertNull(g.getData().getUserData().getUserCallCode());
        assertFalse(g.getTitle().contains("other.xml"));
    }

    @Test
    void adoptMarksUnsavedChanges() throws Exception {
        MainFrame f = newFrame(true);
        fill(f.getData());
        // Setting a personal guard distance of 5.0 for antenna 0 through the glue alone must set
        // the unsaved-changes flag.
        onEdt(() -> f.getGlue().setGuardDistance(0, "pers", 5.0));
        assertTrue(f.getUnsavedChanges());
    }

    @Test
    void newAsksAboutUnsavedChanges() throws Exception {
        MainFrame f = newFrame(true);
        fill(f.getData());
        onEdt(() -> f.setUnsavedChanges(true));
        // Cancel must keep antenna 0 and the unsaved flag. No, below, discards the data, so slot 0
        // becomes null and the flag is cleared.
        answer(JOptionPane.class, p -> p.setValue(JOptionPane.CANCEL_OPTION));
        clickMenu(f, "fileNewMenuItem");
        assertNotNull(f.getData().getAntennaList().get(0));
        assertTrue(f.getUnsavedChanges());

        answer(JOptionPane.class, p -> p.setValue(JOptionPane.NO_OPTION));
        clickMenu(f, "fileNewMenuItem");
        assertNull(f.getData().getAntennaList().get(0));
        assertFalse(f.getUnsavedChanges());
    }
}
