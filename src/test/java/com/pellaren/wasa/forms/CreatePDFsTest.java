/*
 * These tests drive MainFrame.createPDFs and then read the written files back. The PDF form fields
 * are read with jPod into a name-to-value map. createPDFs runs on the event thread inside
 * invokeAndWait and blocks in modal dialogs. Every answer (choice dialog, file chooser, error
 * panes) is therefore scheduled beforehand with a polling Swing Timer; one scheduled after the
 * call would never run. frame builds a MainFrame with catalogue antennas and types the operator
 * data into a UserDataEditor. Each antenna's height, guard distance and column position then show
 * up in the Konfiguration fields, and the operator fields in both forms.
 */
package com.pellaren.wasa.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.pellaren.wasa.gui.EditorAntennaTest.find;
import static com.pellaren.wasa.gui.EditorAntennaTest.findAll;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.pellaren.wasa.gui.Antenna;
import com.pellaren.wasa.gui.AntennaChoiceDialog;
import com.pellaren.wasa.gui.AntennaModel;
import com.pellaren.wasa.gui.AntennaModelList;
import com.pellaren.wasa.gui.MainFrame;
import com.pellaren.wasa.gui.Transmitter;
import com.pellaren.wasa.gui.UserDataEditor;
import com.pellaren.wasa.gui.WasaApp;
import com.pellaren.wasa.gui.WasaData;

import de.intarsys.pdf.pd.PDAcroFormField;
import de.intarsys.pdf.pd.PDDocument;
import de.intarsys.tools.locator.FileLocator;

/**
 * File ▸ Create PDF forms: the XML copy and the two filled forms, read back with jPod.
 */
class CreatePDFsTest {

    /** Runs action on the next showing window that holds a component of the given type. */
    static <T extends Component> void answer(Class<T> type, Consumer<T> action) {
        // The listener is added after construction because it must reach the timer itself to stop
        // it.
        Timer timer = new Timer(100, null);
        // Timer events run on the event thread. A modal dialog's nested event loop keeps them
        // firing while createPDFs waits.
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                // Only showing windows count; find gives null when a window lacks the component.
                T c = w.isShowing() ? find(w, type, x -> true) : null;
                if (c != null) {
                    // Stopping before the action makes each call answer a single window, even if
                    // another one opens at once.
                    timer.stop();
                    action.accept(c);
                    return;
                }
            }
        });
        timer.start();
    }

    /** Clicks the checkbox of the antenna index in the choice dialog. */
    static void uncheck(AntennaChoiceDialog d, int index) {
        // The dialog's checkboxes are named by antenna index. Every button with that name is
        // clicked.
        for (AbstractButton b : findAll(d, AbstractButton.class)) {
            if (String.valueOf(index).equals(b.getName())) {
                b.doClick();
            }
        }
    }

    static void click(AntennaChoiceDialog d, String buttonKey) {
        // The button is found by its text from the resources, so the match follows the
        // application's language.
        String text = WasaApp.getResources().getString(buttonKey);
        find(d, AbstractButton.class, b -> text.equals(b.getText())).doClick();
    }

    static void answerChooser(File dir) {
        answer(JFileChooser.class, c -> {
            // null cancels the chooser, so no directory is chosen.
            if (dir == null) {
                c.cancelSelection();
            } else {
                // The temporary directory becomes the selection; approveSelection closes the
                // chooser with it.
                c.setSelectedFile(dir);
                c.approveSelection();
            }
        });
    }

    /** The editor's fields in order: operator, location, declaration no. and station fields. */
    static final String[] OPERATOR = {"Hans Muster", "Erika Muster", "Am Lindenhof", "12a", "12345", "Bonn", "0228 123",
        "", "op@example.org", "Am Funkturm", "3b", "54321", "Hausen", "2", "100", "", "", "60", "DB0XY", "DL1ABC"};

    /** A frame with the given catalogue antennas (all active, safety distance set) and user data. */
    static MainFrame frame(boolean expert, int antennas) throws Exception {
        // One-element holder, since the lambda cannot assign a local variable.
        MainFrame[] f = new MainFrame[1];
        SwingUtilities.invokeAndWait(() -> {
            f[0] = new MainFrame();
            f[0].setExpertMode(expert);
            f[0].setDevMode(true);
            f[0].init();
            f[0].initData();
            WasaApp.setWasaMainFrame(f[0]);
        });
        AntennaModelList list = AntennaModelList.getInstance();
        String maker = list.getMakerList().get(0);
        WasaData data = f[0].getData();
        for (int i = 0; i < antennas; i++) {
            // The true argument creates the antenna when the index is not there yet.
            Antenna a = data.getAntennaList().getOrCreateAntenna(i, true);
            a.setActive(true); // the simple mode has already made antenna A, inactive
            // Antennas alternate between the first two models of the first maker in the catalogue.
            a.setModel(list.getAntennaModelByMakerModel(maker, list.getModelListByMaker(maker).get(i % 2)));
            a.setFrequency(a.getModel().getFrequencies().iterator().next());
            // Antenna i is 10 + i m high; the tests expect "11.00" for the second and "12.00" for
            // the third.
            a.getOrientation().setHeight(10.0 + i);
            a.getTransmitter().setPower(100.0);
            a.getTransmitter().setTransmitScheme(Transmitter.TransmitScheme.FM);
            a.getTransmitter().setTxCycle(3);
            // 5.126 + i: the second antenna's 6.126 is expected as "6.13" in field B13.
            a.setGuardDistancePers(5.126 + i);
        }
        // typed into the operator data editor that step 6 and the expert dialog show
        SwingUtilities.invokeAndWait(() -> {
            // The editor is never shown. Its text fields are filled by position, so OPERATOR must
            // follow their order.
            UserDataEditor editor = new UserDataEditor(f[0], false);
            editor.setData(data.getUserData());
            List<JTextField> fields = findAll(editor, JTextField.class);
            for (int i = 0; i < OPERATOR.length; i++) {
                fields.get(i).setText(OPERATOR[i]);
            }
            // Copies the typed text into the user data the forms are filled from.
            editor.updateData();
        });
        return f[0];
    }

    static void createPDFs(MainFrame f) throws Exception {
        // Runs on the event thread and returns only after every dialog it opens has been answered.
        SwingUtilities.invokeAndWait(f::createPDFs);
    }

    /** Every field of the form with its value; a read-only field's name gets a trailing "!". */
    static Map<String, String> fields(File pdf) throws Exception {
        PDDocument doc = PDDocument.createFromLocator(new FileLocator(pdf));
        Map<String, String> map = new TreeMap<>();
        for (Object o : doc.getAcroForm().collectLeafFields()) {
            PDAcroFormField field = (PDAcroFormField) o;
            // Read-only fields get a trailing "!", so the assertions check that flag too, as with
            // "xmlfile!" and "hash!".
            map.put(field.getQualifiedName() + (field.isReadOnly() ? "!" : ""), field.getValueString());
        }
        doc.close();
        return map;
    }

    @Test
    void expertModeWritesTheXmlCopyAndBothForms(@TempDir Path dir) throws Exception {
        MainFrame f = frame(true, 2);
        // The digest is taken before writing and is expected in the XML name, in the reloaded data
        // and in the hash field.
        String digest = f.getData().getFormDigest();
        // Expert mode first asks which antennas to include; OK keeps both.
        answer(AntennaChoiceDialog.class, d -> click(d, "Button.Ok.text"));
        answerChooser(dir.toFile());
        createPDFs(f);

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The name is built from the station call sign, today's date and the first 16 characters
        // of the digest.
        File xml = dir.resolve("DB0XY_" + today + "_" + digest.substring(0, 16) + ".xml").toFile();
        assertTrue(xml.isFile(), xml.getName());
        // A fresh simple-mode frame loads the copy. An equal digest shows the XML holds the data
        // the digest is computed from.
        MainFrame g = frame(false, 0);
        SwingUtilities.invokeAndWait(() -> g.loadFile(xml.getPath()));
        assertEquals(digest, g.getData().getFormDigest());

        Map<String, String> anzeige = fields(dir.resolve("DB0XY_Anzeige.pdf").toFile());
        assertEquals("Am Funkturm", anzeige.get("antenna_street"));
        assertEquals("3b", anzeige.get("antenna_house_number"));
        // Street and house number are joined with a space in this field.
        assertEquals("Am Lindenhof 12a", anzeige.get("street"));
        assertEquals("Hans Muster", anzeige.get("postname"));
        assertEquals("DL1ABC", anzeige.get("call_sign_form"));
        assertEquals("DB0XY", anzeige.get("call_sign_3"));
        assertEquals("0228 123", anzeige.get("phone"));
        assertEquals("op@example.org", anzeige.get("email"));
        // Declaration number "2" gives "Nein" here; in ownAntennaChoosesTheOtherTemplate, "0"
        // leaves the field null.
        assertEquals("Nein", anzeige.get("first_declaration"));
        assertEquals("2", anzeige.get("declarations"));
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), anzeige.get("date_2"));
        assertEquals(xml.getName(), anzeige.get("xmlfile!"));

        Map<String, String> konfig = fields(dir.resolve("DB0XY_Konfiguration.pdf").toFile());
        Antenna b = f.getData().getAntennaList().get(1);
        // Column B describes the second antenna.
        assertEquals(b.getModel().getName(), konfig.get("B1"));
        assertEquals("11.00", konfig.get("B2"));
        assertEquals("FM", konfig.get("B6"));
        assertEquals("6.13", konfig.get("B13"));
        // With two antennas, column C stays empty.
        assertEquals(null, konfig.get("C1"));
        assertEquals("Am Funkturm 3b", konfig.get("antenna_street"));
        assertEquals("Am Lindenhof 12a", konfig.get("street"));
        // The name field is expected with a leading "- ".
        assertEquals("- Hans Muster", konfig.get("name"));
        assertEquals("DL1ABC", konfig.get("call_sign"));
        assertEquals(digest, konfig.get("hash!"));
        // the version text names the catalogue's timestamp
        String stamp = " " + AntennaModelList.getInstance().getInternalAntennaTimestampString() + ")";
        // Some field's text must end with the catalogue time stamp and a closing parenthesis.
        assertTrue(konfig.values().stream().anyMatch(v -> v != null && v.endsWith(stamp)), konfig.toString());
    }

    @Test
    void columnsFollowTheActiveAntennas(@TempDir Path dir) throws Exception {
        // Simple mode shows no choice dialog, so only the chooser is answered.
        MainFrame f = frame(false, 3);
        // With the middle antenna inactive, column B must hold the third antenna (height 12).
        f.getData().getAntennaList().get(1).setActive(false);
        answerChooser(dir.toFile());
        createPDFs(f);
        Map<String, String> konfig = fields(dir.resolve("DB0XY_Konfiguration.pdf").toFile());
        assertEquals("10.00", konfig.get("A2"));
        assertEquals("12.00", konfig.get("B2"));
        assertEquals(null, konfig.get("C2"));
    }

    @Test
    void ownAntennaChoosesTheOtherTemplate(@TempDir Path dir) throws Exception {
        MainFrame f = frame(false, 2);
        List<String> opened = new ArrayList<>();
        // Records each template path opened, to see which form the filler chose.
        FormFiller_Anzeige filler = new FormFiller_Anzeige() {
            @Override
            public void open(String pathname) throws java.io.IOException, de.intarsys.pdf.parser.COSLoadException {
                opened.add(pathname);
                super.open(pathname);
            }
        };
        // The directory is given with a trailing separator.
        filler.setDirectory(dir.toString() + File.separator);
        // With catalogue models only, the first template is expected.
        filler.createPDF(f.getData().getUserData(), f.getData().getAntennaList().getActiveAntennaList());
        AntennaModel own = new AntennaModel(f.getData().getAntennaList().get(1).getModel());
        // A copy of the model marked as not internal makes it an own antenna, which selects the
        // other template.
        own.setInternal(false);
        f.getData().getAntennaList().get(1).setModel(own);
        // "0" declarations before: a first declaration
        f.getData().getUserData().setDeclarationNo("0");
        filler.createPDF(f.getData().getUserData(), f.getData().getAntennaList().getActiveAntennaList());
        assertEquals(List.of(FormFiller_Anzeige.ENABLED_FORMonlyBNetzA, FormFiller_Anzeige.ENABLED_FORMownAntennas),
                opened);
        Map<String, String> anzeige = fields(dir.resolve("DB0XY_Anzeige.pdf").toFile());
        // This form has no first-declaration value filled, although the number is "0".
        assertEquals(null, anzeige.get("first_declaration"));
        assertEquals("Hausen", anzeige.get("antenna_city"));
    }

    @Test
    void cancelRestoresTheActiveFlags(@TempDir Path dir) throws Exception {
        MainFrame f = frame(true, 2);
        Antenna a = f.getData().getAntennaList().get(0);
        boolean[] unchecked = new boolean[1];
        // Unchecking clears the active flag at once; the flag is captured before Cancel to show
        // that.
        answer(AntennaChoiceDialog.class, d -> {
            uncheck(d, 0);
            unchecked[0] = !a.isActive();
            click(d, "Button.Cancel.text");
        });
        createPDFs(f);
        assertTrue(unchecked[0]);
        // Cancel must restore the flag that the dialog cleared.
        assertTrue(a.isActive());

        // confirmed, then no directory chosen
        answer(AntennaChoiceDialog.class, d -> {
            uncheck(d, 0);
            click(d, "Button.Ok.text");
        });
        // The choice is confirmed, but the chooser is cancelled.
        answerChooser(null);
        createPDFs(f);
        // Even after OK, the flags come back once no directory is chosen, and nothing is written.
        assertTrue(a.isActive());
        assertEquals(0, dir.toFile().list().length);
    }

    @Test
    void aFormThatCannotBeWrittenShowsAnError(@TempDir Path dir) throws Exception {
        MainFrame f = frame(false, 1);
        // a folder in the place of each form file
        dir.resolve("DB0XY_Anzeige.pdf").toFile().mkdir();
        dir.resolve("DB0XY_Konfiguration.pdf").toFile().mkdir();
        List<String> shown = new ArrayList<>();
        // Unlike answer, this timer keeps running during the whole call, so it dismisses every
        // error pane, one per form.
        Timer timer = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                JOptionPane p = w.isShowing() ? find(w, JOptionPane.class, x -> true) : null;
                if (p != null) {
                    shown.add(String.valueOf(p.getMessage()));
                    // Setting the value closes the pane's dialog.
                    p.setValue(JOptionPane.OK_OPTION);
                }
            }
        });
        timer.start();
        answerChooser(dir.toFile());
        createPDFs(f);
        timer.stop();
        // The message template without "%s" leaves the fixed prefix every error must start with.
        String error = WasaApp.getResources().getString("FormFiller.Error.NotCreated.text").replace("%s", "");
        assertEquals(2, shown.size(), shown.toString());
        assertTrue(shown.stream().allMatch(m -> m.startsWith(error)), shown.toString());
    }
}
