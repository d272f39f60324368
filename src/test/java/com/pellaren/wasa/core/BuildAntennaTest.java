package com.pellaren.wasa.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pellaren.wasa.gui.AntennaModelList;
import com.pellaren.wasa.gui.Transmitter;
import com.pellaren.wasa.gui.WasaApp;

import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/**
 * Each source of antenna data in GUIGlue.buildAntenna, checked on the core antenna's field at
 * points in known directions. The ground image is switched off (ground factor 1).
 */
class BuildAntennaTest {

    /** Catalogue antenna B at the origin, 10 m high, main beam north, 100 W CW. */
    static com.pellaren.wasa.gui.Antenna antenna(String maker, String model, double f) {
        com.pellaren.wasa.gui.Antenna a = new com.pellaren.wasa.gui.Antenna();
        a.setModel(AntennaModelList.getInstance().getAntennaModelByMakerModel(maker, model));
        a.setFrequency(f);
        a.setGroundFactor(1.0);
        a.setActive(true);
        a.getOrientation().setHeight(10.0);
        a.getOrientation().setHorizontalAngleMax(0.0);
        a.getOrientation().setPolarizationAngle(0.0);
        a.getTransmitter().setPower(100.0);
        a.getTransmitter().setTransmitScheme(Transmitter.TransmitScheme.CW);
        a.getTransmitter().setTxCycle(6);
        return a;
    }

    static Antenna build(com.pellaren.wasa.gui.Antenna a) throws WasaException {
        return new GUIGlue().buildAntenna(1, a);
    }

    /** Field at distance r in azimuth az (clockwise from north) and elevation el, in degrees. */
    static Field field(Antenna a, double az, double el, double r) throws ErrorCalculation {
        double h = Math.toRadians(az);
        double v = Math.toRadians(el);
        Field f = new Field();
        a.field(new Vector3D(r * Math.cos(v) * Math.sin(h), r * Math.cos(v) * Math.cos(h),
                10 + r * Math.sin(v)), f);
        return f;
    }

    static double e(Antenna a, double az, double el, double r) throws ErrorCalculation {
        return field(a, az, el, r).erms;
    }

    /** Far field in the main beam with the code's 5 % margin: 1.05 sqrt(Z0 P G / 4 pi) / r. */
    static double mainBeam(double gainDbi, double r) {
        return 1.05 * Math.sqrt(Constants.ZF0 * 100 * Math.pow(10, gainDbi / 10) / (4 * Math.PI)) / r;
    }

    static final double HALF_POWER = Math.sqrt(0.5);

    @Test
    void gainOnlyGivesAnIsotropicPattern() throws Exception {
        Antenna a = build(antenna("Generic Wire", "Half-wave dipole", 28.5));
        assertEquals(mainBeam(2.15, 30), e(a, 0, 0, 30), 1e-9);
        assertEquals(mainBeam(2.15, 30), e(a, 100, 0, 30), 1e-9);
        assertEquals(mainBeam(2.15, 30), e(a, 200, -40, 30), 1e-9);
    }

    @Test
    void halfPowerBeamWidthsShapeThePlanesAndTheRotationTurnsThem() throws Exception {
        // 28.5 MHz: 7.8 dBi, E plane 110 degrees, H plane 64 degrees
        com.pellaren.wasa.gui.Antenna g = antenna("Generic HF", "3-element Yagi 20/15/10m", 28.5);
        Antenna a = build(g);
        assertEquals(mainBeam(7.8, 50), e(a, 0, 0, 50), 1e-9);
        assertEquals(HALF_POWER, e(a, 32, 0, 50) / e(a, 0, 0, 50), 1e-9);
        assertEquals(HALF_POWER, e(a, 0, 55, 50) / e(a, 0, 0, 50), 1e-9);
        // the polarisation angle is given in degrees: turned by 90, the E plane lies horizontal
        g.getOrientation().setPolarizationAngle(90.0);
        a = build(g);
        assertEquals(HALF_POWER, e(a, 55, 0, 50) / e(a, 0, 0, 50), 1e-9);
        assertEquals(HALF_POWER, e(a, 0, 32, 50) / e(a, 0, 0, 50), 1e-9);
    }

    @Test
    void sideLobeDataGiveTheAttenuationAtTheirAngles() throws Exception {
        // 144.3 MHz: 13 dBi; H plane 30 degrees 7.5 dB, E plane 20 degrees up 2.7 dB
        Antenna a = build(antenna("Generic VHF-UHF", "9-element Yagi 2m", 144.3));
        assertEquals(mainBeam(13, 50), e(a, 0, 0, 50), 1e-9);
        assertEquals(Math.pow(10, -7.5 / 20), e(a, 30, 0, 50) / e(a, 0, 0, 50), 1e-9);
        assertEquals(Math.pow(10, -7.5 / 20), e(a, -30, 0, 50) / e(a, 0, 0, 50), 1e-9);
        assertEquals(Math.pow(10, -2.7 / 20), e(a, 0, 20, 50) / e(a, 0, 0, 50), 1e-9);
    }

    @Test
    void aLoopHasTheMagneticNearField() throws Exception {
        // at k r = 1 the electric source gives E 3 and H sqrt 2 times the 1/r field, a loop the
        // reverse
        double r = 2.99792458E08 / 28.5E6 / (2 * Math.PI);
        Field loop = field(build(antenna("Generic Loop", "Magnetic loop 1m", 28.5)), 0, 0, r);
        Field dipole = field(build(antenna("Generic Wire", "Half-wave dipole", 28.5)), 0, 0, r);
        assertEquals(3 / Math.sqrt(2), loop.hrms * Constants.ZF0 / loop.erms, 1e-9);
        assertEquals(Math.sqrt(2) / 3, dipole.hrms * Constants.ZF0 / dipole.erms, 1e-9);
    }

    @Test
    void necFieldsGiveTheModelsPattern() throws Exception {
        // the catalogue's NEC dipole, 144 MHz, wire across the main beam; its field file in NECDATA
        com.pellaren.wasa.gui.Antenna g = antenna("NEC", "Dipol 2m", 144.0);
        Antenna a = build(g);
        // the field file holds floats, normalised to its largest value
        assertEquals(mainBeam(g.getGain(), 20), e(a, 0, 0, 20), 1e-4);
        assertEquals(mainBeam(g.getGain(), 20), e(a, 180, 0, 20), 1e-4);
        assertTrue(e(a, 90, 0, 20) < 0.15 * e(a, 0, 0, 20));
    }

    @Test
    void aTurnableAntennaIsSweptOverItsRange() throws Exception {
        com.pellaren.wasa.gui.Antenna g = antenna("Generic VHF-UHF", "9-element Yagi 2m", 144.3);
        g.getOrientation().setHorizontalAngleMax(90.0);
        Antenna a = build(g);
        a.createSweep(new Progress());
        for (double az : new double[] {0, 45, 90}) {
            assertEquals(mainBeam(13, 50), e(a, az, 0, 50), 0.03 * mainBeam(13, 50));
        }
        assertTrue(e(a, 225, 0, 50) < 0.2 * mainBeam(13, 50));

        // turned all round and rotated, with its ground image: the same field in every azimuth as
        // the fixed antenna has in its main beam
        g = antenna("Generic HF", "3-element Yagi 20/15/10m", 28.5);
        g.setGroundFactor(2.0);
        g.getOrientation().setPolarizationAngle(90.0);
        double fixed = e(build(g), 0, 0, 50);
        g.getOrientation().setHorizontalAngleMax(360.0);
        a = build(g);
        a.createSweep(new Progress());
        for (double az : new double[] {0, 70, 135, 200, 290}) {
            assertEquals(fixed, e(a, az, 0, 50), 0.005 * fixed);
        }
    }

    static void assertReported(String key, Consumer<com.pellaren.wasa.gui.Antenna> damage) {
        com.pellaren.wasa.gui.Antenna a = antenna("Generic Wire", "Half-wave dipole", 28.5);
        damage.accept(a);
        ErrorInputAntenna e = assertThrows(ErrorInputAntenna.class, () -> build(a));
        assertEquals(String.format(WasaApp.getResources().getString(
                "ResultDialog.GuiGlueException.InvalidInputInColumnAt"), "B",
                WasaApp.getResources().getString(key)), e.getMessage());
    }

    @Test
    void missingDataAreReportedWithTheBundlesMessages() {
        assertReported("ResultDialog.ErrorInputAntenna.frequency", a -> a.setFrequency(null));
        assertReported("ResultDialog.ErrorInputAntenna.power", a -> a.getTransmitter().setPower(null));
        assertReported("ResultDialog.ErrorInputAntenna.position", a -> a.getOrientation().setHeight(null));
        assertReported("ResultDialog.ErrorInputAntenna.txCycle", a -> a.getTransmitter().setTxCycle(null));
        // no gain for 14 MHz in the catalogue, hence no pattern data at all
        assertReported("ResultDialog.ErrorInputAntenna.noFieldData", a -> a.setFrequency(14.0));
    }

    @Test
    void noPowerIsEstimatedForASafetyDistanceWithoutATxCycle() {
        com.pellaren.wasa.gui.Antenna a = antenna("Generic Wire", "Half-wave dipole", 28.5);
        a.getTransmitter().setTxCycle(null);
        assertNull(new GUIGlue().estimateFarFieldDistance(a, 10));
    }
}
