/*
 * Drives the user data editor of a main frame through its Swing components. The first test checks
 * that Create PDF forms without operator data only reports an error. It then fills the editor's
 * text fields, checks that OK stays disabled while a field is blank, saves the project to a
 * temporary file and reads the values back in a second frame. The second test checks the
 * GeoPosition degrees conversions and that changing the operator in the wizard does not carry
 * coordinates over.
 */
package com.pellaren.wasa.gui;

import static com.pellaren.wasa.gui.EditorAntennaTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.file.Path;
import java.util.*;
import javax.swing.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The expert table's user data editor and the project file the data is saved in. */
class EditorUserDataTest {

    /**
     * Calls focusLost on every focus listener of the field directly. This runs the code that
     * reacts to leaving the field, although the test never moves real keyboard focus.
     */
    static void leave(JTextField t) {
        for (FocusListener l : t.getFocusListeners()) {
            l.focusLost(new FocusEvent(t, FocusEvent.FOCUS_LOST));
        }
    }

    @Test
    void mandatoryFieldsAreCheckedAndTheDataSavedAndReadBack(@TempDir Path dir) throws Exception {
        MainFrame f = frame(true);
        // without complete operator data, Create PDF forms says so and goes no further
        List<Object> said = new ArrayList<>();
        answer(JOptionPane.class, p -> said.add(p.getMessage()));
        onEdt(() -> named(f.getTopMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class, "createPDFsAsMenuItem").doClick());
        assertEquals(List.of(text("FormFiller.Error.NoUserData.text")), said);

        // A one-element array, because the handler lambda can only write to an effectively final
        // variable.
        boolean[] okWhileEmpty = new boolean[1];
        answer(UserDataEditor.class, u -> {
            // applicant, contact, street, no., zip, city, phone, fax, e-mail, location street, no.,
            // zip, city, declaration no., distance, latitude, longitude, height
            List<JTextField> t = findAll(u, JTextField.class);
            // Filling every field first leaves field 1 as the only blank one, so a disabled OK can
            // come only from it.
            t.forEach(x -> x.setText("1"));
            t.get(1).setText("");
            leave(t.get(1));
            okWhileEmpty[0] = button(u, "Button.Ok.text").isEnabled();
            t.get(1).setText("Erika Muster");
            // The latitude uses a decimal comma in seconds, and the longitude is a plain decimal
            // with a comma. They are checked after loading as 52 + 0.5 + 0.0101389 = 52.5101389
            // and 13.25.
            t.get(15).setText("52°30'36,5\"");
            t.get(16).setText("13,25");
            leave(t.get(1));
            button(u, "Button.Ok.text").doClick();
        });
        // The default locale is changed only around the click that opens the editor. The finally
        // block restores it even if the click throws.
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // d°m's" is read with a decimal point or comma in any locale
        try {
            onEdt(() -> button(f, "MainFrame.Button.UserData.text").doClick());
        } finally {
            Locale.setDefault(old);
        }
        // Checked only after the editor has closed, because the flag is written inside the
        // handler.
        assertFalse(okWhileEmpty[0]);
        assertEquals(Color.GREEN, find(f, JLabel.class,
                l -> text("MainFrame.Complete.UserData.text").equals(l.getText())).getBackground());

        // The second frame loads this file, so the values asserted below have passed through the
        // saved project.
        File file = dir.resolve("station.xml").toFile();
        choose(file);
        onEdt(() -> named(f.getTopMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class, "fileSaveAsMenuItem").doClick());
        MainFrame g = frame(false);
        onEdt(() -> g.loadFile(file.getPath()));
        UserData u = g.getData().getUserData();
        assertEquals("Erika Muster", u.getContact());
        assertEquals(52 + 30 / 60.0 + 36.5 / 3600, u.getGeoPosition().getLatitude(), 1E-9);
        assertEquals(13.25, u.getGeoPosition().getLongitude(), 1E-9);
        assertTrue(u.isComplete());
    }

    @Test
    void coordinatesAreReadWrittenAndKeptToTheirOperator() throws Exception {
        // A blank or whitespace-only string gives null, not zero.
        assertNull(GeoPosition.degreesStringToDouble(""));
        assertNull(GeoPosition.degreesStringToDouble("  "));
        // Worked example: 0.51° is 30.6', so 30' and 0.6 × 60 = 36.000". The minus sign is kept
        // only on the degrees, and the round trip must return -48.51.
        assertEquals("-48° 30' 36.000\"", GeoPosition.degreesDoubleToString(-48.51));
        assertEquals(-48.51, GeoPosition.degreesStringToDouble(GeoPosition.degreesDoubleToString(-48.51)), 1E-9);

        // the wizard's editor shows the next operator's data without the coordinates of the last
        MainFrame f = frame(false);
        fill(f, 0);
        GeoPosition g = new GeoPosition();
        g.setLatitude(52.5);
        g.setLongitude(13.25);
        f.getData().getUserData().setGeoPosition(g);
        UserData next = new UserData();
        // The geo position is set before the first click; the fresh UserData is swapped in before
        // the second. Afterwards next must still have no geo position.
        onEdt(() -> {
            f.refresh();
            click(named(f, JLabel.class, "6"), 1);
            f.getData().setUserData(next);
            f.refresh();
            click(named(f, JLabel.class, "1"), 1);
        });
        assertNull(next.getGeoPosition());
    }
}
