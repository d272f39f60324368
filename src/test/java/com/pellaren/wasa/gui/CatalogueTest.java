/*
 * These tests check the antenna catalogue against the antennas.xml resource, read directly with
 * XMLDecoder. They check the select dialog's lists and labels model by model and frequency by
 * frequency. AntennaModelList is a single shared instance loaded once per JVM. So loading from a
 * class directory, and loading own antennas from a UserData folder, run in child JVMs started in a
 * temporary working directory. Those JVMs use the main methods here. The menu test adds a model to
 * the shared instance and removes it in finally. The helpers onEdt, find, findAll, list, items,
 * named, frame and answer come from EditorAntennaTest.
 */
package com.pellaren.wasa.gui;

import static com.pellaren.wasa.gui.EditorAntennaTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.beans.XMLDecoder;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import javax.swing.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The catalogue read from the jar, own antennas kept in UserData/, and File ▸ Check antennas. */
public class CatalogueTest {

    /** Run in a child JVM whose working directory holds UserData/: lists and deletes "ZZ Own Beam*". */
    public static void main(String[] args) throws Exception {
        // The child runs in a directory whose UserData/ holds the saved models.
        AntennaModelList l = AntennaModelList.getInstance();
        System.out.println("models " + l.getModelListByMaker("ZZ Own"));
        // Model names come back with a trailing "*", as the parent's output check expects, so the
        // lookup uses "Beam*".
        l.removeAntenna(l.getAntennaModelByMakerModel("ZZ Own", "Beam*"));
    }

    /** Run in a child JVM: prints the catalogue's makers and its time stamp. */
    public static class Makers {
        public static void main(String[] args) {
            AntennaModelList l = AntennaModelList.getInstance();
            System.out.println("makers " + l.getMakerList() + " at " + l.getInternalAntennaTimestampString());
        }
    }

    static AntennaModel own(String model) {
        // Every own model shares the maker "ZZ Own"; only the model name differs.
        AntennaModel m = new AntennaModel("ZZ Own", model, "Yagi", "5", false);
        m.setFrequencyData(new FrequencyDataList(145.0, 9.0));
        return m;
    }

    @Test
    @SuppressWarnings("unchecked")
    void selectionListsEveryCatalogueModelFromTheJar() throws Exception {
        List<AntennaModel> catalogue;
        // The reference list is read straight from the resource, independently of
        // AntennaModelList.
        try (XMLDecoder d = new XMLDecoder(getClass().getResourceAsStream("/com/pellaren/wasa/data/antennas.xml"))) {
            catalogue = (List<AntennaModel>) d.readObject();
        }
        // its time stamp is the entry time in the jar it was read from
        assertNotNull(AntennaModelList.getInstance().getInternalAntennaTimestampString());
        onEdt(() -> {
            AntennaSelectDialog s = new AntennaSelectDialog(null, false);
            s.addListener(() -> { });
            // The panel is packed in a dialog so its labels get real sizes for the cut-off check.
            JDialog d = new JDialog();
            d.add(s);
            d.pack();
            s.setData(new Antenna());
            List<JLabel> labels = findAll(s, JLabel.class); // search, info, gain, beam widths, note
            for (AntennaModel m : catalogue) {
                // Lists 0, 1 and 2 hold makers, models and frequencies.
                list(s, 0).setSelectedValue(m.getMakerName(), false);
                list(s, 1).setSelectedValue(m.getModelName(), false);
                assertEquals(new ArrayList<Object>(m.getFrequencies()), items(list(s, 2)), m.getName());
                String info = labels.get(1).getText();
                assertTrue(info.startsWith(m.getInfo()) && info.endsWith(m.getType()), info);
                for (Double f : m.getFrequencies()) {
                    list(s, 2).setSelectedValue(f, false);
                    // Relays the layout after the label texts change, before their bounds are
                    // checked.
                    d.validate();
                    if (m.getGain(f) != null) {
                        // A null Locale formats with a decimal point, whatever the default locale.
                        assertTrue(labels.get(2).getText().contains(String.format((Locale) null, "%.2f dBi", m.getGain(f))));
                    }
                    JLabel b = labels.get(3);
                    if (m.getFrequencyData().getEPlaneHPBW().get(f) != null) {
                        assertTrue(b.getText().contains(m.getFrequencyData().getEPlaneHPBW().get(f) + "\u00b0 E"));
                        // The beam width label must end inside its parent.
                        assertTrue(b.getY() + b.getHeight() <= b.getParent().getHeight(), "beam widths cut off");
                    }
                }
            }
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    void catalogueLoadsFromTheClassDirectoryToo(@TempDir Path dir) throws Exception {
        TreeSet<String> makers = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        try (XMLDecoder d = new XMLDecoder(getClass().getResourceAsStream("/com/pellaren/wasa/data/antennas.xml"))) {
            ((List<AntennaModel>) d.readObject()).forEach(m -> makers.add(m.getMakerName()));
        }
        // Replacing the jar with the classes directory on the path makes the child read the
        // catalogue from plain files.
        String classes = System.getProperty("java.class.path").replace("wasa.jar", "classes");
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", classes, Makers.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        // The makers must match the resource's makers in case-insensitive order, followed by a
        // time stamp that starts with "20".
        assertTrue(out.contains("makers " + makers + " at 20"), out);
    }

    @Test
    void ownAntennasInUserDataLoadAtStartAndAreDeletedFromTheFiles(@TempDir Path dir) throws Exception {
        Files.createDirectory(dir.resolve("UserData"));
        TreeMap<String, AntennaModel> models = new TreeMap<>(Map.of("a", own("Beam")));
        File one = dir.resolve("UserData/one.xml").toFile();
        // one.xml holds Beam; two.xml below holds Beam and Quad.
        AntennaModelList.getInstance().saveFile(one, models);
        models.put("b", own("Quad"));
        File two = dir.resolve("UserData/two.xml").toFile();
        AntennaModelList.getInstance().saveFile(two, models);

        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), getClass().getName())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        assertTrue(out.contains("models [Beam*, Quad*]"), out);
        // one.xml held only Beam, so removing Beam deletes that file, while two.xml is rewritten
        // with Quad alone.
        assertFalse(one.exists());
        String rest = Files.readString(two.toPath());
        assertTrue(rest.contains("Quad") && !rest.contains("Beam"), rest);
    }

    @Test
    void checkAntennasNamesTheModelsWithoutFieldFile() throws Exception {
        MainFrame f = frame(true);
        String[] msg = new String[1];
        // The answer is scheduled before the click, since the click opens a modal message.
        Runnable check = () -> {
            answer(JOptionPane.class, o -> msg[0] = String.valueOf(o.getMessage()));
            named(f.getTopMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class, "checkAntennasMenuItem").doClick();
        };
        onEdt(check);
        // Every catalogue model has its field file.
        assertEquals("No missing NEC files", msg[0]);
        AntennaModel ghost = own("Ghost");
        NecData nec = new NecData();
        nec.setNecName("ghost_nec");
        // The model names a NEC file, ghost_nec, that the check cannot find, so it appears in the
        // message.
        nec.setFieldDigest("0123456789ABCDEF0123456789ABCDEF");
        ghost.getFrequencyData().getNecData().put(145.0, nec);
        AntennaModelList.getInstance().addAntenna(ghost);
        try {
            onEdt(check);
            assertEquals("ghost_nec\n", msg[0]);
        } finally {
            // Removed even on failure, so other tests in this JVM do not see the model.
            AntennaModelList.getInstance().removeAntenna(ghost);
        }
    }
}
