package com.pellaren.wasa.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellaren.wasa.gui.AntennaModel;
import com.pellaren.wasa.gui.NECFarField;
import com.pellaren.wasa.gui.NECNearField;
import com.pellaren.wasa.gui.NecData;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs BuildNECAntenna on the nec2c output of the 2 m dipole (src/test/resources/nec) and reads
 * back the antenna list and the field file it writes.
 */
class BuildNECAntennaTest {

    /** Field file name of the dipole; the same file is in NECDATA/ at the repository root. */
    private static final String FIELD_FILE = "dipole_2m_384F57EABC5AB9972B06F26972B5CBBF.field";

    @SuppressWarnings("unchecked")
    private static ArrayList<AntennaModel> readList(Path file) throws Exception {
        try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(file.toFile())))) {
            return (ArrayList<AntennaModel>) decoder.readObject();
        }
    }

    /** Loads the fields of necName/digest from dir, as the program does from NECDATA. */
    private static NecData loadFields(File dir, String necName, String digest) throws Exception {
        NecData nec = new NecData();
        nec.setNecName(necName);
        nec.setFieldDigest(digest);
        nec.loadNECFields(dir);
        return nec;
    }

    @Test
    void writesModelAndFieldFileAndReplacesOnRerun(@TempDir Path work) throws Exception {
        String ff = ToolRunner.resource("/nec/dipole_2m_FF.out").toString();
        ToolRunner.run(work, BuildNECAntenna.class, ff);

        ArrayList<AntennaModel> list = readList(work.resolve("antennas_nec.xml"));
        assertEquals(1, list.size());
        AntennaModel m = list.get(0);
        assertEquals("NEC", m.getMakerName());
        assertEquals("Dipol 2m", m.getModelName());
        assertEquals("Dipol", m.getType());
        assertEquals(AntennaModel.Type.Dipol, m.getImageType());
        assertEquals("1", m.getInfo());
        // gain = maximum of the TOTAL column (2.11 dBi)
        assertEquals(2.11, m.getFrequencyData().getGain(144.0), 1e-6);

        NecData nec = m.getFrequencyData().getNecData().get(144.0);
        assertNotNull(nec);
        assertEquals("dipole_2m", nec.getNecName());
        assertEquals(144.0, nec.getFrequency());
        assertEquals(6.8709e-3, nec.getPower());
        assertEquals(100.0, nec.getEfficiency());
        assertNull(nec.getGroundFlag());
        assertEquals(FIELD_FILE, nec.getFileName());

        // The field file holds the far field [theta][phi] and one E/H near-field pair.
        File dir = work.resolve("NECDATA_nec").toFile();
        assertTrue(new File(dir, FIELD_FILE).isFile());
        NecData fields = loadFields(dir, nec.getNecName(), nec.getFieldDigest());
        NECFarField far = fields.obtainFarField();
        assertEquals(13, far.getFarField().length);
        assertEquals(30, far.getFarField()[0].length);
        assertFalse(far.isHalfSphere());
        assertEquals(0.8183f, far.getFarField()[6][0], 1e-6f);       // theta 90, phi 0: main beam
        assertEquals(0.068634f, far.getFarField()[6][8], 1e-6f);     // theta 90, phi 96
        NECNearField e = fields.obtainNearFieldE(0);
        NECNearField h = fields.obtainNearFieldH(0);
        assertEquals(3, e.getNearField().length);
        assertEquals(-1f, e.getXmin());
        assertEquals(1f, e.getZmax());
        assertEquals(11.225f, e.getNearField()[1][1][1], 1e-4f);     // feed point
        assertEquals(0f, h.getNearField()[1][1][1]);
        assertNull(fields.obtainNearFieldE(1));

        // A second run with its own output as antennas.xml replaces the model.
        Files.copy(work.resolve("antennas_nec.xml"), work.resolve("antennas.xml"));
        String out = ToolRunner.run(work, BuildNECAntenna.class, ff);
        assertTrue(out.contains("read antennas.xml"), out);
        ArrayList<AntennaModel> again = readList(work.resolve("antennas_nec.xml"));
        assertEquals(1, again.size());
        assertEquals("Dipol 2m", again.get(0).getModelName());
    }

    @Test
    void storesNecMagnitudesOnTheWireAxis(@TempDir Path work) throws Exception {
        // The far field of dipole_2m_axis meets the null on the wire axis, where nec2c leaves
        // SENSE blank; the near fields are the dipole's.
        Files.copy(ToolRunner.resource("/nec/dipole_2m_axis_FF.out"), work.resolve("dipole_2m_axis_FF.out"));
        Files.copy(ToolRunner.resource("/nec/dipole_2m_NF_E.out"), work.resolve("dipole_2m_axis_NF_E.out"));
        Files.copy(ToolRunner.resource("/nec/dipole_2m_NF_H.out"), work.resolve("dipole_2m_axis_NF_H.out"));
        ToolRunner.run(work, BuildNECAntenna.class, "dipole_2m_axis_FF.out");

        NecData nec = readList(work.resolve("antennas_nec.xml")).get(0).getFrequencyData().getNecData().get(144.0);
        float[][] far = loadFields(work.resolve("NECDATA_nec").toFile(), nec.getNecName(), nec.getFieldDigest())
                .obtainFarField().getFarField();
        assertEquals(0.8183f, far[6][0], 1e-6f);                                      // theta 90, phi 0
        assertEquals((float) Math.hypot(3.3425e-12, 3.3425e-12), far[6][6], 1e-16f);  // phi 90
        assertEquals((float) Math.hypot(3.3425e-12, 1.0028e-11), far[6][18], 1e-16f); // phi 270
    }

    @Test
    void catalogueFieldFileIsInNecdata() throws Exception {
        // Surefire runs in the repository root, the program's working directory.
        File dir = Paths.get("NECDATA").toFile();
        assertTrue(new File(dir, FIELD_FILE).isFile());
        NecData fields = loadFields(dir, "dipole_2m", "384F57EABC5AB9972B06F26972B5CBBF");
        assertEquals(13, fields.obtainFarField().getFarField().length);
        assertNotNull(fields.obtainNearFieldH(0));
    }
}
