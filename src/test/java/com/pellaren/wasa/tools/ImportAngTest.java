package com.pellaren.wasa.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellaren.wasa.gui.AntennaModel;
import com.pellaren.wasa.gui.FrequencyDataList;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs ImportAng on the .ANG tables in src/test/resources/ang/tables with the dipole list
 * written by BuildNECAntenna as antennas.xml, and reads back antennas_ang.xml.
 */
class ImportAngTest {

    private static TreeMap<Double, Double> map(double... angleAttenuation) {
        TreeMap<Double, Double> m = new TreeMap<>();
        for (int i = 0; i < angleAttenuation.length; i += 2) {
            m.put(angleAttenuation[i], angleAttenuation[i + 1]);
        }
        return m;
    }

    @Test
    void mergesTablesIntoModels(@TempDir Path work) throws Exception {
        Files.copy(ToolRunner.resource("/ang/antennas.xml"), work.resolve("antennas.xml"));
        String out = ToolRunner.run(work, ImportAng.class, ToolRunner.resource("/ang/tables").toString());
        // four files visited, six tables kept: two per good file, none from the broken one
        assertTrue(out.contains("imported 6 SLD sets for 4 antennas"), out);

        ArrayList<AntennaModel> list;
        try (XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(work.resolve("antennas_ang.xml").toFile())))) {
            @SuppressWarnings("unchecked")
            ArrayList<AntennaModel> read = (ArrayList<AntennaModel>) decoder.readObject();
            list = read;
        }
        TreeMap<String, FrequencyDataList> byName = new TreeMap<>();
        for (AntennaModel am : list) {
            byName.put(am.getMakerName() + " " + am.getModelName(), am.getFrequencyData());
        }
        // models not in antennas.xml are added, the dipole is merged, not duplicated; the broken
        // table of the new Acme Broken ([MHz] before any [Bereich]) adds no model
        assertEquals("[Acme Quad 2, Acme Yagi 5, NEC Dipol 2m]", byName.keySet().toString());
        assertTrue(out.contains("no range or step defined yet"), out);

        // NEC Dipol 2m: keeps its NEC data; azimuth 0..180 mirrored to 360 - angle,
        // elevation 0..90 mirrored to -angle
        FrequencyDataList dipole = byName.get("NEC Dipol 2m");
        assertNotNull(dipole.getNecData().get(144.0));
        assertEquals(2.15, dipole.getGain(144.0));
        assertEquals(map(0, 0, 30, -1, 60, -5, 90, -30, 120, -5, 150, -1, 180, 0,
                210, -1, 240, -5, 270, -30, 300, -5, 330, -1),
                dipole.getHPlaneSLD().get(144.0).getAngleAttenuation());
        assertEquals(map(-90, -8, -60, -4, -30, -1, 0, 0, 30, -1, 60, -4, 90, -8),
                dipole.getEPlaneSLD().get(144.0).getAngleAttenuation());

        // Acme Yagi 5: azimuth 0..360 taken as it is, over two lines
        FrequencyDataList yagi = byName.get("Acme Yagi 5");
        assertEquals(9.5, yagi.getGain(144.0));
        TreeMap<Double, Double> az = yagi.getHPlaneSLD().get(144.0).getAngleAttenuation();
        assertEquals(13, az.size());
        assertEquals(-18.0, az.get(180.0));
        assertEquals(0.0, az.get(360.0));
        assertEquals(13, yagi.getEPlaneSLD().get(144.0).getAngleAttenuation().size());

        // Acme Quad 2: azimuth 0..180 mirrored; elevation 0..180 cut at 90, then mirrored
        FrequencyDataList quad = byName.get("Acme Quad 2");
        assertEquals(map(0, 0, 45, -6, 90, -20, 135, -28, 180, -30, 225, -28, 270, -20, 315, -6),
                quad.getHPlaneSLD().get(432.0).getAngleAttenuation());
        assertEquals(map(-90, -25, -60, -15, -30, -4, 0, 0, 30, -4, 60, -15, 90, -25),
                quad.getEPlaneSLD().get(432.0).getAngleAttenuation());
    }
}
