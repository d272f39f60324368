package com.pellaren.wasa.bna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import com.pellaren.wasa.core.Antenna;
import com.pellaren.wasa.gui.EscapeDialog;
import com.pellaren.wasa.gui.WasaApp;

/**
 * The bna job as a user does it: read two stations' project files, choose their configurations,
 * compute. Each antenna must stand at its station's mapped position plus its own local offset.
 */
class BnaJobTest {

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    /** Picks the file in the next file chooser that shows up. */
    static void answerFileChooser(File file) {
        Timer timer = new Timer(100, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                JFileChooser fc = w.isShowing() ? find(w, JFileChooser.class, null) : null;
                if (fc != null) {
                    timer.stop();
                    fc.setSelectedFile(file);
                    fc.approveSelection();
                    return;
                }
            }
        });
        timer.start();
    }

    static <T extends Component> T find(Component c, Class<T> type, String name) {
        if (type.isInstance(c) && (name == null || name.equals(c.getName()))) {
            return type.cast(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                T found = find(child, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static List<Object> items(JList<?> list) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            items.add(list.getModel().getElementAt(i));
        }
        return items;
    }

    @Test
    void computePlacesEveryChosenAntennaAtItsStation() throws Exception {
        Main main = new Main();
        waitFor(() -> main.getGui() != null && main.getGui().isShowing());
        try {
            // DL1ABC is read first, and it is the south-west corner of the two stations
            for (String name : new String[] {"station_dl1abc.xml", "station_dk2xy.xml"}) {
                answerFileChooser(new File(BnaJobTest.class.getResource("/bna/" + name).toURI()));
                SwingUtilities.invokeAndWait(main::readFile);
            }
            JList<?> users = find(main.getGui(), JList.class, "users");
            JList<?> configurations = find(main.getGui(), JList.class, "userAntennaConfigurations");
            assertEquals(List.of("DK2XY", "DL1ABC"), items(users));
            SwingUtilities.invokeAndWait(() -> users.setSelectionInterval(0, 1));
            assertEquals(List.of("DK2XY:Generic VHF-UHF 9-element Yagi 2m", "DL1ABC:Generic Wire Half-wave dipole"),
                    items(configurations));
            SwingUtilities.invokeAndWait(() -> {
                configurations.setSelectionInterval(0, 1);
                find(main.getGui(), JButton.class, "addButton").doClick();
            });

            // compute shows a modal dialog, so the click is queued and the test waits for it
            SwingUtilities.invokeLater(() -> find(main.getGui(), JButton.class, "computeButton").doClick());
            waitFor(() -> main.getGlue().dialog.isShowing());
            EscapeDialog dialog = main.getGlue().dialog;

            List<Antenna> antennas = main.getGlue().buildScenario().getAntennas();
            assertEquals(2, antennas.size());
            // local (0, 2) at DK2XY, which lies north-east of the corner station
            double dx = MapperTest.mercatorX(13.4052) - MapperTest.mercatorX(13.405);
            double dy = MapperTest.mercatorY(52.5201) - MapperTest.mercatorY(52.52);
            assertEquals(10 + dx, antennas.get(0).getPosition().x, 1e-4);
            assertEquals(10 + dy + 2, antennas.get(0).getPosition().y, 1e-4);
            // local (3, 5) at DL1ABC, which sits on the corner 10 m inside the border
            assertEquals(13, antennas.get(1).getPosition().x, 1e-4);
            assertEquals(15, antennas.get(1).getPosition().y, 1e-4);
            // the hover readout names each antenna by its column: A, B
            assertEquals(0, antennas.get(0).getColumn());
            assertEquals(1, antennas.get(1).getColumn());

            // the shown dialog carries the menu, holds no PDF button (bna has no main frame),
            // and File > Close hides it
            String pdf = WasaApp.getResources().getString("ResultDialog.AnzeigeButton.text");
            assertNull(findText(dialog, pdf));
            JMenu file = dialog.getJMenuBar().getMenu(0);
            AbstractButton close = null;
            for (int i = 0; i < file.getItemCount(); i++) {
                if (file.getItem(i) != null && "close".equals(file.getItem(i).getActionCommand())) {
                    close = file.getItem(i);
                }
            }
            assertNotNull(close);
            SwingUtilities.invokeAndWait(close::doClick);
            assertFalse(dialog.isVisible());
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                main.getGlue().dialog.dispose();
                main.getGui().dispose();
            });
        }
    }

    /** The text of the first button in c whose text equals text, or null. */
    static String findText(Component c, String text) {
        if (c instanceof JButton && text.equals(((JButton) c).getText())) {
            return text;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                String found = findText(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
