/*
 * Tests the standalone antenna selection panel and provides the static helpers that the other
 * editor tests import. A modal dialog is answered by starting a Swing timer with answer() before
 * the call that opens it, then making that call on the event thread with onEdt(). On each tick the
 * timer polls the open windows for a component of the wanted type, acts on it and hides its
 * window. Components are found by a recursive walk over the component tree, keyed on type, name or
 * bundle text. frame(), fill() and select() build the main frame, antennas and a selection panel,
 * and tests that add own models to the shared AntennaModelList remove them again in finally
 * blocks.
 */
package com.pellaren.wasa.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Consumer;
import java.util.function.Predicate;
import javax.swing.*;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The standalone antenna selection and its own antennas; its static helpers drive the dialogs of
 * all Editor*Test classes.
 */
public class EditorAntennaTest {

    /**
     * Blocks the caller until r has run on the event dispatch thread, so assertions after it see
     * the finished UI state; an exception thrown in r comes back wrapped by invokeAndWait.
     */
    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Runs action on the next showing dialog that holds a T. The dialog is closed afterwards, and
     * after 10 s any dialog, so a broken job fails its test instead of blocking it.
     */
    static <T extends Component> void answer(Class<T> type, Consumer<T> action) {
        // The timer fires on the event thread every 100 ms and must be started before the call
        // that opens a modal dialog, because that call blocks until the dialog closes.
        Timer timer = new Timer(100, null);
        // One-element array so the lambda can count ticks; after more than 100 ticks, about 10 s,
        // the run counts as late.
        int[] ticks = {0};
        timer.addActionListener(e -> {
            boolean late = ++ticks[0] > 100;
            if (late) {
                // Stopping here makes this the last tick, whatever the loop below finds.
                timer.stop();
            }
            for (Window w : Window.getWindows()) {
                // The main frame is skipped because it holds many component types itself and would
                // match before the dialog does.
                T c = w.isShowing() && !(w instanceof MainFrame) ? find(w, type, x -> true) : null;
                // A window holding a match is acted on; once the run is late, any showing dialog
                // is hidden instead, so the blocked caller returns and its assertions fail.
                if (c != null || late && w instanceof Dialog && w.isShowing()) {
                    timer.stop();
                    try {
                        if (c != null) {
                            action.accept(c);
                        }
                    } finally {
                        // Hiding in finally closes the window even when action throws, which
                        // releases the blocked modal call.
                        w.setVisible(false);
                    }
                    // Only the first fitting window is handled, and the timer is already stopped.
                    return;
                }
            }
        });
        timer.start();
    }

    /**
     * Returns the first match in depth-first order, with a parent before its children, or null
     * when nothing matches.
     */
    public static <T extends Component> T find(Component c, Class<T> type, Predicate<T> match) {
        List<T> all = findAll(c, type);
        // Removing by the negated predicate keeps only the matches, in their original order.
        all.removeIf(match.negate());
        return all.isEmpty() ? null : all.get(0);
    }

    public static <T extends Component> List<T> findAll(Component c, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        // A plain component has no children, so the empty array ends the recursion there.
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            found.addAll(findAll(child, type));
        }
        return found;
    }

    public static <T extends Component> T named(Component c, Class<T> type, String name) {
        // Matches on getName() rather than on shown text; name must not be null, since equals is
        // called on it.
        return find(c, type, x -> name.equals(x.getName()));
    }

    static String text(String key) {
        return WasaApp.getResources().getString(key);
    }

    /** The button showing the bundle text of key, or named key. */
    static AbstractButton button(Component c, String key) {
        // A key that is not in the resource bundle is taken as literal text, so button(c, "CW")
        // matches a button showing "CW" or named "CW".
        String t = WasaApp.getResources().containsKey(key) ? text(key) : key;
        return find(c, AbstractButton.class, b -> t.equals(b.getText()) || key.equals(b.getName()));
    }

    static void click(Component c, int count) {
        // The event is dispatched synchronously to c, carrying count as the click count, so
        // listeners that test getClickCount see a double click when count is 2; no press or
        // release events are sent.
        c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, count, false));
    }

    static void choose(File file) {
        // Must be registered before the click that opens the chooser; approveSelection then closes
        // it with file as the result.
        answer(JFileChooser.class, c -> {
            c.setSelectedFile(file);
            c.approveSelection();
        });
    }

    public static <T> List<T> items(JList<T> list) {
        List<T> l = new ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            l.add(list.getModel().getElementAt(i));
        }
        return l;
    }

    /** The maker (0), model (1) or frequency (2) list. */
    @SuppressWarnings("unchecked")
    static JList<Object> list(Component c, int i) {
        // Index i counts lists in the depth-first order of findAll, so it relies on the panel
        // holding the maker, model and frequency lists in that order.
        return findAll(c, JList.class).get(i);
    }

    static MainFrame frame(boolean expert) throws Exception {
        MainFrame[] f = new MainFrame[1];
        onEdt(() -> {
            // Construction and init run on the event thread, and the frame is registered with
            // WasaApp so code that reaches the main frame through it finds this one.
            f[0] = new MainFrame();
            f[0].setExpertMode(expert);
            f[0].setDevMode(true);
            f[0].init();
            WasaApp.setWasaMainFrame(f[0]);
        });
        return f[0];
    }

    /** The field of a row in an antenna column of a sub panel ("antenna", "orientation", ...). */
    static JTextField cell(MainFrame f, String panel, int row, int col) {
        // The panel title comes from the bundle; for example, panel "antenna" reads key
        // "WasaMainFrame.antennaPanel.text".
        String title = text("WasaMainFrame." + panel + "Panel.text");
        JPanel p = find(f, JPanel.class, q -> q.getBorder() instanceof TitledBorder
                && title.equals(((TitledBorder) q.getBorder()).getTitle()));
        List<JTextField> t = findAll(p, JTextField.class);
        // Fields are taken column by column: each column holds size divided by the column count,
        // which is 4 in expert mode and 1 otherwise. With 20 fields in expert mode, column 1, row
        // 2 gives 1 * 20 / 4 + 2 = 7.
        return t.get(col * t.size() / (f.isExpertMode() ? 4 : 1) + row);
    }

    /** A catalogue model with at least two frequencies. */
    static AntennaModel catalogueModel() {
        AntennaModelList l = AntennaModelList.getInstance();
        // Walks the makers and their models in list order and returns the first internal model
        // with more than one frequency, so tests can pick a second frequency.
        for (String maker : l.getMakerList()) {
            for (String model : l.getModelListByMaker(maker)) {
                AntennaModel m = l.getAntennaModelByMakerModel(maker, model);
                if (m.getInternal() && m.getFrequencies().size() > 1) {
                    return m;
                }
            }
        }
        throw new AssertionError("no catalogue model with two frequencies");
    }

    /** A catalogue antenna in slot i, as the editors leave it. */
    static Antenna fill(MainFrame f, int i) {
        AntennaModel m = catalogueModel();
        // Slot i of the frame's antenna list, created when it is empty.
        Antenna a = f.getData().getAntennaList().getOrCreateAntenna(i, true);
        a.setModel(m);
        // Takes the first frequency in the model's iteration order.
        a.setFrequency(m.getFrequencies().iterator().next());
        a.getOrientation().setHeight(10.0);
        a.getTransmitter().setPower(100.0);
        a.getTransmitter().setTransmitScheme(Transmitter.TransmitScheme.FM);
        a.getTransmitter().setTxCycle(3);
        return a;
    }

    /** A standalone selection panel, as the expert table opens it, on antenna a. */
    static AntennaSelectDialog select(Antenna a) throws Exception {
        AntennaSelectDialog[] s = new AntennaSelectDialog[1];
        onEdt(() -> {
            // Creates a frame only when no earlier call has registered one.
            if (WasaApp.getWasaMainFrame() == null) {
                WasaApp.setWasaMainFrame(new MainFrame()); // the editor takes its type icons through it
            }
            JDialog d = new JDialog();
            // The panel sits in a JDialog that is packed but not shown, so its components have
            // sizes and a window ancestor while tests drive them directly.
            s[0] = new AntennaSelectDialog(d, true);
            d.add(s[0]);
            d.pack();
            s[0].setData(a);
        });
        return s[0];
    }

    @Test
    void editKeepsTheChangedModelSelectedAndSetAsOwn() throws Exception {
        AntennaModel m = catalogueModel();
        // Uses the second frequency, so the checks below show that the selection is kept rather
        // than reset to the first one.
        Double f = new ArrayList<>(m.getFrequencies()).get(1);
        Antenna a = new Antenna();
        a.setModel(m);
        a.setFrequency(f);
        AntennaSelectDialog s = select(a);
        // only the image type changes, which alone decides the field type of a loop
        AntennaModel.Type other = m.getImageType() == AntennaModel.Type.Loop ? AntennaModel.Type.Dipol : AntennaModel.Type.Loop;
        // Registered before the edit click, which blocks while the modal edit dialog is open.
        answer(AntennaEditDialog.class, e -> {
            // The first combo box in the edit dialog is the one set to the other type.
            find(e, JComboBox.class, x -> true).setSelectedItem(other);
            button(e, "Button.Ok.text").doClick();
        });
        try {
            onEdt(() -> button(s, "AntennaSelectDialog.editAntennaButton.text").doClick());
            // After the edit, the antenna holds an own (non-internal) model whose name ends in
            // "*", and the lists keep that model and the frequency selected.
            assertFalse(a.getModel().getInternal());
            assertEquals(other, a.getModel().getImageType());
            assertEquals(f, a.getFrequency());
            assertEquals(m.getModelName() + "*", list(s, 1).getSelectedValue());
            assertEquals(f, list(s, 2).getSelectedValue());
        } finally {
            AntennaModelList l = AntennaModelList.getInstance();
            // Removes the "*" copy from the shared singleton so later tests see an unchanged
            // catalogue.
            l.removeAntenna(l.getAntennaModelByMakerModel(m.getMakerName(), m.getModelName() + "*"));
        }
    }

    @Test
    void searchFiltersMakersAndModels() throws Exception {
        AntennaSelectDialog s = select(new Antenna());
        AntennaModelList l = AntennaModelList.getInstance();
        // The first word of a catalogue model name, in lower case; a name such as "Ab Cd" gives
        // "ab".
        String word = catalogueModel().getModelName().split(" ")[0].toLowerCase();
        onEdt(() -> {
            JTextField search = find(s, JTextField.class, x -> true);
            search.setText(word);
            // postActionEvent starts the search as pressing Enter would.
            search.postActionEvent();
            List<Object> makers = items(list(s, 0));
            assertFalse(makers.isEmpty());
            for (String maker : l.getMakerList()) {
                List<Object> hits = new ArrayList<>(l.getModelListByMaker(maker));
                // Expected hits are the models whose "maker model" string contains the word,
                // ignoring case, so the word can match in the maker or in the model.
                hits.removeIf(x -> !(maker + " " + x).toLowerCase().contains(word));
                // A maker must be listed exactly when it has at least one hit; the maker name
                // serves as the assertion message.
                assertEquals(!hits.isEmpty(), makers.contains(maker), maker);
                if (!hits.isEmpty()) {
                    // Selecting a listed maker must show exactly its hits, in catalogue order.
                    list(s, 0).setSelectedValue(maker, false);
                    assertEquals(hits, items(list(s, 1)));
                }
            }
        });
    }

    @Test
    void typingGoesOnInTheSearchWithAMakerAndModelChosen() throws Exception {
        AntennaSelectDialog s = select(new Antenna());
        JTextField search = find(s, JTextField.class, x -> true);
        Window d = SwingUtilities.getWindowAncestor(s);
        onEdt(() -> {
            // The dialog is shown so the search field can take real keyboard focus.
            d.setVisible(true);
            list(s, 0).setSelectedValue("Generic HF", false);
            list(s, 1).setSelectedIndex(0);
            search.requestFocus();
        });
        try {
            // Waits up to 5 s for the focus to arrive, because requestFocus works asynchronously.
            for (int i = 0; i < 50 && !search.isFocusOwner(); i++) {
                Thread.sleep(100);
            }
            // posted key events go to the focus owner, as typed ones do, and wait for focus
            // changes requested before their time
            long when = System.currentTimeMillis();
            for (char ch : "loop".toCharArray()) {
                for (int id : new int[] {KeyEvent.KEY_PRESSED, KeyEvent.KEY_TYPED, KeyEvent.KEY_RELEASED}) {
                    // Typed events carry VK_UNDEFINED and the character, while pressed and
                    // released events carry the key code.
                    int code = id == KeyEvent.KEY_TYPED ? KeyEvent.VK_UNDEFINED : KeyEvent.getExtendedKeyCodeForChar(ch);
                    // when rises with each event, so every event has a later timestamp than the
                    // one before.
                    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new KeyEvent(search, id, when++, 0, code, ch));
                }
            }
            // Waits up to 2 s for the queued events to be processed.
            for (int i = 0; i < 20 && !"loop".equals(search.getText()); i++) {
                Thread.sleep(100);
            }
            assertEquals("loop", search.getText());
            // The typed text reached the search and filtered the makers even though a maker and
            // model were selected.
            assertFalse(items(list(s, 0)).contains("Generic HF"));
        } finally {
            // Disposed in finally so a failed assertion leaves no window showing.
            onEdt(d::dispose);
        }
    }

    @Test
    void cableEditorReplacesAnEditedFrequency() throws Exception {
        CableModel m = new CableModel("Test", 10.0, 1.0, 100.0, 3.0);
        onEdt(() -> {
            CableEditor e = new CableEditor(null, true);
            e.setCableModel(m);
            JTable t = find(e, JTable.class, x -> true);
            // Row 1, column 0 holds the frequency of the second entry; stopCellEditing commits the
            // edit, and the assertions below expect 145.0 to replace that entry while keeping its
            // attenuation of 3.0.
            t.editCellAt(1, 0);
            ((JTextField) t.getEditorComponent()).setText("145.0");
            t.getCellEditor().stopCellEditing();
            // Disposed in the same event-thread block; the editor is never shown.
            e.dispose();
        });
        assertEquals(List.of(10.0, 145.0), m.getFrequencies());
        assertEquals(3.0, m.getFrequencyAttenuation(145.0));

        // a cable whose length is not set yet has no attenuation
        Cable c = new Cable();
        c.setModelName("RG-213/U");
        c.setFrequency(100.0);
        assertNull(c.getCableAttenuation());
    }

    @Test
    void aDoubleFieldKeepsTheTypedDecimals() throws Exception {
        onEdt(() -> {
            JDoubleField f = new JDoubleField(10, 3);
            // replaceSelection inserts the text as typing would, and the verifier then parses it
            // into the value that is checked.
            f.replaceSelection("1.234"); // as typed
            f.getInputVerifier().verify(f);
            assertEquals(1.234, f.getValue());
        });
    }

    @Test
    void addSaveDeleteAndLoadOwnAntenna(@TempDir Path dir) throws Exception {
        AntennaModel m = catalogueModel();
        Double f = m.getFrequencies().iterator().next();
        Antenna a = new Antenna();
        AntennaSelectDialog s = select(a);
        // Answers the edit dialog that the add button below opens.
        answer(AntennaEditDialog.class, e -> {
            List<JTextField> t = findAll(e, JTextField.class); // maker, model, type, info, frequency, gain
            String[] values = {"ZZ Test", "Beam", "Yagi", "5", "145.0", "9.0"};
            for (int i = 0; i < values.length; i++) {
                t.get(i).setText(values[i]);
            }
            button(e, "AntennaEditor.Button.AddReplace.text").doClick();
            button(e, "Button.Ok.text").doClick();
        });
        File file = dir.resolve("own.xml").toFile();
        try {
            onEdt(() -> button(s, "AntennaSelectDialog.addAntennaButton.text").doClick());
            // A new own model is named from its maker and model, with a trailing "*".
            assertEquals("ZZ Test Beam*", a.getModel().getName());
            assertEquals(145.0, a.getFrequency());
            assertEquals("Beam*", list(s, 1).getSelectedValue());

            // The chooser answer is queued before Save opens the chooser.
            choose(file);
            onEdt(() -> button(s, "Button.Save.text").doClick());
            assertTrue(Files.readString(file.toPath()).contains("ZZ Test"));
            onEdt(() -> button(s, "AntennaSelectDialog.deleteAntennaButton.text").doClick());
            // Deleting the selected own model clears the antenna's model and removes its maker
            // from the list.
            assertNull(a.getModel());
            assertFalse(items(list(s, 0)).contains("ZZ Test"));

            // Load adds the file's antennas and keeps the chosen model selected and set
            onEdt(() -> {
                list(s, 0).setSelectedValue(m.getMakerName(), false);
                list(s, 1).setSelectedValue(m.getModelName(), false);
                list(s, 2).setSelectedValue(f, false);
            });
            // Loads the same file that was saved before the delete.
            choose(file);
            onEdt(() -> button(s, "Button.Load.text").doClick());
            assertTrue(items(list(s, 0)).contains("ZZ Test"));
            assertEquals(m, a.getModel());
            assertEquals(f, a.getFrequency());
            assertEquals(m.getModelName(), list(s, 1).getSelectedValue());
        } finally {
            AntennaModelList l = AntennaModelList.getInstance();
            // Removes the reloaded own model from the shared singleton.
            l.removeAntenna(l.getAntennaModelByMakerModel("ZZ Test", "Beam*"));
        }
    }
}
