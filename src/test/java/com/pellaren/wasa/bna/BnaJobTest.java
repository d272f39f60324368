package com.pellaren.wasa.bna;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.pellaren.wasa.gui.EditorAntennaTest.find;
import static com.pellaren.wasa.gui.EditorAntennaTest.findAll;
import static com.pellaren.wasa.gui.EditorAntennaTest.items;
import static com.pellaren.wasa.gui.EditorAntennaTest.named;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.pellaren.wasa.core.Antenna;
import com.pellaren.wasa.gui.AntennaModelList;
import com.pellaren.wasa.gui.EscapeDialog;
import com.pellaren.wasa.gui.MainFrame;
import com.pellaren.wasa.gui.Transmitter;
import com.pellaren.wasa.gui.UserDataEditor;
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

    /** Answers the next file choosers that show up, one file each: picks it, or cancels for null. */
    static void answerFileChooser(File... files) {
        int[] answered = {0};
        Timer timer = new Timer(100, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                JFileChooser fc = w.isShowing() ? find(w, JFileChooser.class, x -> true) : null;
                if (fc != null) {
                    File file = files[answered[0]++];
                    if (answered[0] == files.length) {
                        timer.stop();
                    }
                    if (file == null) {
                        fc.cancelSelection();
                    } else {
                        fc.setSelectedFile(file);
                        fc.approveSelection();
                    }
                    return;
                }
            }
        });
        timer.start();
    }

    /**
     * A station's project file as the main program saves it: one catalogue antenna at local (x, y),
     * and the operator data typed into the operator data editor, in its fields' order.
     */
    static File station(File dir, String maker, String model, double frequency, double x, double y, String... operator)
            throws Exception {
        File file = new File(dir, operator[19] + ".xml");
        MainFrame[] frame = new MainFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            MainFrame f = frame[0] = new MainFrame();
            f.setExpertMode(true);
            f.init();
            com.pellaren.wasa.gui.Antenna a = f.getData().getAntennaList().getOrCreateAntenna(0, true);
            a.setModel(AntennaModelList.getInstance().getAntennaModelByMakerModel(maker, model));
            a.setFrequency(frequency);
            a.getOrientation().setXPos(x);
            a.getOrientation().setYPos(y);
            a.getOrientation().setHeight(10.0);
            a.getOrientation().setHorizontalAngleMax(0.0);
            a.getOrientation().setPolarizationAngle(0.0);
            a.getTransmitter().setPower(100.0);
            a.getTransmitter().setTransmitScheme(Transmitter.TransmitScheme.SSB);
            a.getTransmitter().setTxCycle(6);
            UserDataEditor editor = new UserDataEditor(f, false);
            editor.setData(f.getData().getUserData());
            List<JTextField> fields = findAll(editor, JTextField.class);
            for (int i = 0; i < operator.length; i++) {
                fields.get(i).setText(operator[i]);
            }
            editor.updateData();
        });
        answerFileChooser(file);
        SwingUtilities.invokeAndWait(() -> {
            JMenu menu = frame[0].getTopMenuBar().getMenu(0);
            for (int i = 0; i < menu.getItemCount(); i++) {
                if (menu.getItem(i) != null && "fileSaveAsMenuItem".equals(menu.getItem(i).getName())) {
                    menu.getItem(i).doClick();
                }
            }
            frame[0].dispose();
        });
        return file;
    }

    @Test
    void computePlacesEveryChosenAntennaAtItsStation(@TempDir File dir) throws Exception {
        // DL1ABC is read first, and it is the south-west corner of the two stations
        File[] files = {
            station(dir, "Generic Wire", "Half-wave dipole", 10.1, 3, 5, "Hans Muster", "Hans Muster", "Am Lindenhof",
                "12a", "12345", "Bonn", "", "", "", "Am Funkturm", "3b", "12345", "Bonn", "0", "20", "52.52",
                "13.405", "40", "DB0AB", "DL1ABC"),
            station(dir, "Generic VHF-UHF", "9-element Yagi 2m", 145.0, 0, 2, "Club Nord", "Karl Nord", "Waldweg", "7",
                "12345", "Bonn", "", "", "", "Waldweg", "7", "12345", "Bonn", "0", "20", "52.5201", "13.4052",
                "40", "DB0XY", "DK2XY")};
        Main main = new Main();
        waitFor(() -> main.getGui() != null && main.getGui().isShowing());
        try {
            JList<?> users = named(main.getGui(), JList.class, "users");
            // a station whose antenna model is unknown here, and the request for its model file
            // is cancelled: nothing is read
            File unknown = new File(dir, "unknown.xml");
            Files.writeString(unknown.toPath(), Files.readString(files[0].toPath())
                    .replace("<string>Half-wave dipole</string>", "<string>Unknown dipole</string>"));
            answerFileChooser(unknown, null);
            SwingUtilities.invokeAndWait(main::readFile);
            assertEquals(List.of(), items(users));

            for (File file : files) {
                answerFileChooser(file);
                SwingUtilities.invokeAndWait(main::readFile);
            }
            JList<?> configurations = named(main.getGui(), JList.class, "userAntennaConfigurations");
            assertEquals(List.of("DK2XY", "DL1ABC"), items(users));
            SwingUtilities.invokeAndWait(() -> users.setSelectionInterval(0, 1));
            assertEquals(List.of("DK2XY:Generic VHF-UHF 9-element Yagi 2m", "DL1ABC:Generic Wire Half-wave dipole"),
                    items(configurations));
            SwingUtilities.invokeAndWait(() -> {
                configurations.setSelectionInterval(0, 1);
                named(main.getGui(), JButton.class, "addButton").doClick();
            });

            // compute shows a modal dialog, so the click is queued and the test waits for it
            SwingUtilities.invokeLater(() -> named(main.getGui(), JButton.class, "computeButton").doClick());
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
            assertNull(find(dialog, JButton.class, b -> pdf.equals(b.getText())));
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
}
