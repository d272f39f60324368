package com.pellaren.wasa.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellaren.wasa.gui.NECFarField;
import com.pellaren.wasa.gui.NECNearField;
import com.pellaren.wasa.gui.NecData;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The grid rules of NecData's reader for NEC-2 output: a regular far-field grid from theta 0
 * to 180 (or 90) and phi 0 to 360 - step with steps up to 15 degrees, and regular near-field
 * grids with the origin strictly inside. The inputs are the nec2c files of the 2 m dipole, with
 * rows taken out or changed.
 */
class NecDataGridTest {

    /** A far-field row: theta and phi with two decimals. */
    private static final Pattern FAR_ROW = Pattern.compile("^ +(\\d+\\.\\d\\d) +(\\d+\\.\\d\\d) +-?\\d.*");

    /** A near-field row: x, y, z in metres with four decimals. */
    private static final Pattern NEAR_ROW = Pattern.compile("^ +(-?\\d\\.\\d{4}) +(-?\\d\\.\\d{4}) +(-?\\d\\.\\d{4}) .*");

    @TempDir
    Path dir;

    /** Copies the three dipole files to dir, changing the lines of one of them. */
    private NecData load(String changed, UnaryOperator<List<String>> edit) throws Exception {
        for (String suffix : new String[] {"_FF.out", "_NF_E.out", "_NF_H.out"}) {
            List<String> lines = Files.readAllLines(ToolRunner.resource("/nec/dipole_2m" + suffix), StandardCharsets.ISO_8859_1);
            if (suffix.equals(changed)) {
                lines = edit.apply(lines);
            }
            Files.write(dir.resolve("dipole_2m" + suffix), lines, StandardCharsets.ISO_8859_1);
        }
        NecData nec = new NecData();
        nec.loadFile(dir.resolve("dipole_2m_FF.out").toFile());
        return nec;
    }

    /** Drops the far-field rows whose theta and phi match. */
    private static UnaryOperator<List<String>> dropFar(Predicate<double[]> thetaPhi) {
        return lines -> lines.stream().filter(l -> {
            Matcher m = FAR_ROW.matcher(l);
            return !(m.matches() && thetaPhi.test(new double[] {Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))}));
        }).collect(Collectors.toList());
    }

    private String farFieldError(Predicate<double[]> thetaPhi) {
        return assertThrows(NecData.NecFileException.class, () -> load("_FF.out", dropFar(thetaPhi))).getMessage();
    }

    @Test
    void readsRegularGrids() throws Exception {
        NecData nec = load("", null);
        assertEquals(144.0, nec.getFrequency());
        assertEquals(2.11, nec.getGain(), 1e-6);
        assertEquals("NEC", nec.getMakerName());
        assertEquals("Dipol 2m", nec.getModelName());
        float[][] far = nec.obtainFarField().getFarField();
        assertEquals(13, far.length);          // theta 0..180, step 15
        assertEquals(30, far[0].length);       // phi 0..348, step 12
        // value = hypot(|E(theta)|, |E(phi)|): theta 0, phi 96 has 0.81382 and 0.085536
        assertEquals(0.8183f, far[0][8], 1e-5f);
        NECNearField e = nec.obtainNearFieldE(0);
        assertEquals(3, e.getNearField()[0][0].length);
        // corner (-1,-1,-1): |(0.15279, 0.30681, 0.15279)|
        assertEquals(0.37526f, e.getNearField()[0][0][0], 1e-5f);
    }

    @Test
    void missingFieldFileIsNoField() {
        NecData nec = new NecData();
        nec.setNecName("ghost_nec");
        nec.setFieldDigest("0123456789ABCDEF0123456789ABCDEF");
        assertFalse(nec.checkNecFile());
        assertThrows(IOException.class, nec::loadNECFields);
    }

    @Test
    void farFieldUpperHalfIsHalfSphere() throws Exception {
        NECFarField far = load("_FF.out", dropFar(tp -> tp[0] > 90)).obtainFarField();
        assertTrue(far.isHalfSphere());
        assertEquals(7, far.getFarField().length);
    }

    @Test
    void farFieldGridRulesReject() {
        // phi must end one step short of 360
        assertTrue(farFieldError(tp -> tp[1] == 348).endsWith("(maxPhi)"));
        // theta must end at 180 or 90
        assertTrue(farFieldError(tp -> tp[0] == 180).endsWith("(maxTheta)"));
        // steps above 15 degrees (here phi 24) are too coarse
        assertTrue(farFieldError(tp -> tp[1] % 24 != 0).endsWith("(coarse resolution)"));
        // a missing point leaves an incomplete grid
        assertEquals("bad far field data in NEC file", farFieldError(tp -> tp[0] == 45 && tp[1] == 120));
    }

    @Test
    void nearFieldGridRulesReject() {
        // the origin must lie strictly inside: without the x = -1 plane, xmin is 0
        assertEquals("bad near field data in NEC file", assertThrows(NecData.NecFileException.class,
                () -> load("_NF_E.out", lines -> lines.stream()
                        .filter(l -> !(NEAR_ROW.matcher(l).matches() && l.trim().startsWith("-1.0000 ")))
                        .collect(Collectors.toList()))).getMessage());
        // the steps must be regular: x = 1 moved to 1.5
        assertEquals("bad near field data in NEC file (dx)", assertThrows(NecData.NecFileException.class,
                () -> load("_NF_H.out", lines -> lines.stream()
                        .map(l -> NEAR_ROW.matcher(l).matches() ? l.replaceFirst("^    1\\.0000", "    1.5000") : l)
                        .collect(Collectors.toList()))).getMessage());
    }

    @Test
    void allThreeFilesAreRequired() throws Exception {
        load("", null);
        Files.delete(dir.resolve("dipole_2m_NF_H.out"));
        assertThrows(FileNotFoundException.class, () -> new NecData().loadFile(dir.resolve("dipole_2m_NF_E.out").toFile()));
    }
}
