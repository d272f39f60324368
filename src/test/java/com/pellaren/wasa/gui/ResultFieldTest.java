package com.pellaren.wasa.gui;

import static com.pellaren.wasa.gui.EditorAntennaTest.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pellaren.wasa.core.Constants;

import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/**
 * The field calculations of the expert result view, started from the table's Calculate button as
 * a user would, checked against values worked out by hand.
 */
class ResultFieldTest {

    /** Antenna B at the origin, 10 m high: the catalogue's gain-only dipole, 2.15 dBi at 28.5 MHz. */
    static final double GAIN = Math.pow(10, 2.15 / 10);
    static final double HEIGHT = 10;
    static final double GROUND_FACTOR = 1.5;
    /** 26. BImSchV, 10 to 400 MHz */
    static final double LIMIT_E = 27.5;

    /**
     * Far field of the dipole with the code's 5 % far-field margin and the ground image at
     * -HEIGHT added with weight GROUND_FACTOR - 1, at distance r along the ground at antenna
     * height: E = 1.05 sqrt(Z0 P G / 4 pi) (1/r + (gf - 1)/r'), r' = sqrt(r^2 + (2 h)^2).
     */
    static double handE(double power, double r) {
        double image = Math.hypot(r, 2 * HEIGHT);
        return 1.05 * Math.sqrt(Constants.ZF0 * power * GAIN / (4 * Math.PI))
                * (1 / r + (GROUND_FACTOR - 1) / image);
    }

    /** An expert main frame with active antenna B and an inactive antenna C. */
    static MainFrame frame(double power) throws Exception {
        MainFrame f = EditorAntennaTest.frame(true);
        onEdt(() -> {
            WasaData.AntennaList al = f.getData().getAntennaList();
            for (int i = 1; i <= 2; i++) {
                Antenna a = al.getOrCreateAntenna(i, i == 1);
                a.setModel(AntennaModelList.getInstance().getAntennaModelByMakerModel("Generic Wire",
                        "Half-wave dipole"));
                a.setFrequency(28.5);
                a.setGroundFactor(GROUND_FACTOR);
                a.getOrientation().setHeight(HEIGHT);
                a.getOrientation().setXPos(i == 1 ? 0.0 : 30.0);
                a.getOrientation().setPolarizationAngle(0.0);
                a.getTransmitter().setPower(power);
                a.getTransmitter().setTransmitScheme(Transmitter.TransmitScheme.CW);
                a.getTransmitter().setTxCycle(6);
            }
        });
        return f;
    }

    /** Waits for the map with the given title, naming antenna B. */
    static void waitForMap(FieldDisplay fd, String titleKey) throws Exception {
        String[] title = new String[1];
        String expected = String.format(text(titleKey), "B");
        for (int i = 0; i < 300 && !expected.equals(title[0]); i++) {
            Thread.sleep(100);
            onEdt(() -> title[0] = fd.fieldShown ? fd.titleLabel.getText() : null);
        }
        assertEquals(expected, title[0]);
    }

    /**
     * Clicks the table's Calculate, chooses the field, types 80 m as size of the horizontal plane
     * at antenna height and presses Enter there, and waits for the map.
     */
    static FieldDisplay calculate(MainFrame f, String fieldKey, String titleKey) throws Exception {
        onEdt(() -> button(f.getContentPane(), "MainFrame.Button.Calculate.text").doClick());
        ResultDialog rd = f.getGlue().getResultDialog();
        FieldDisplay fd = find(rd, FieldDisplay.class, x -> true);
        onEdt(() -> {
            button(rd, fieldKey).doClick();
            JDoubleField size = find(rd, JDoubleField.class, t -> t.isShowing()
                    && text("ResultDialog.horizSize.toolTipText").equals(t.getToolTipText()));
            size.selectAll();
            size.replaceSelection("80");
            size.postActionEvent();
        });
        waitForMap(fd, titleKey);
        assertEquals("80.00 m", fd.xAxisLabel.getText());
        return fd;
    }

    @Test
    void electricFieldMatchesTheHandValue() throws Exception {
        FieldDisplay fd = calculate(frame(100), "ResultDialog.buttonEField.text", "Result.EField.title");
        // plane coordinates from its corner: the antenna at (40, 40), the point 24 m east of it
        assertEquals(handE(100, 24), fd.eval.value(64, 40), 1e-6);
        assertEquals("V/m", fd.valueUnitLabel.getText());
    }

    @Test
    void magneticFieldIsTheFarFieldEOverZ0() throws Exception {
        FieldDisplay fd = calculate(frame(100), "ResultDialog.buttonHField.text", "Result.HField.title");
        assertEquals(handE(100, 24) / Constants.ZF0, fd.eval.value(40, 64), 1e-8);
        assertEquals("A/m", fd.valueUnitLabel.getText());
    }

    /** Where the hand E falls to the limit, by bisection. */
    static double handGuardDistance(double power) {
        double lo = 21, hi = 39;
        while (hi - lo > 1e-6) {
            double m = (lo + hi) / 2;
            if (handE(power, m) > LIMIT_E) {
                lo = m;
            } else {
                hi = m;
            }
        }
        return lo;
    }

    static double shownGuardDistance(ResultDialog rd) {
        JLabel l = find(rd, JLabel.class, x -> !(x instanceof AxisLabel) && x.getText() != null
                && x.getText().matches("[0-9.,]+ m"));
        assertNotNull(l, "guard distance label");
        return Double.parseDouble(l.getText().replace(" m", "").replace(',', '.'));
    }

    @Test
    void guardAreaGivesTheHandGuardDistance() throws Exception {
        MainFrame f = frame(4500);
        FieldDisplay fd = calculate(f, "ResultDialog.buttonGuardAreaPers.text", "Result.GuardPers.title");
        double r = handGuardDistance(4500);
        assertEquals(1.0, fd.eval.value(40 + r - 0.2, 40));
        assertEquals(0.0, fd.eval.value(40 + r + 0.2, 40));
        // the farthest grid point inside plus half a grid step of 0.16 m
        assertEquals(r, shownGuardDistance(f.getGlue().getResultDialog()), 0.17);
    }

    @Test
    void adoptingWritesTheGuardDistanceIntoTheActiveAntennas() throws Exception {
        MainFrame f = frame(4500);
        calculate(f, "ResultDialog.buttonGuardAreaPers.text", "Result.GuardPers.title");
        ResultDialog rd = f.getGlue().getResultDialog();
        double shown = shownGuardDistance(rd);
        onEdt(() -> button(rd, "ResultDialog.adoptGuardDistanceButton.text").doClick());
        WasaData.AntennaList al = f.getData().getAntennaList();
        assertEquals(shown, al.get(1).getGuardDistancePers(), 0.005);
        assertNull(al.get(2).getGuardDistancePers());

        // a measured length, as a drag on the map reports it, is adopted the same way
        onEdt(() -> {
            rd.measuredLength(12.5, 90);
            button(rd, "ResultDialog.adoptMeasureButton.text").doClick();
        });
        assertEquals(12.5, al.get(1).getGuardDistancePers());
        assertNull(al.get(2).getGuardDistancePers());
        // and shows in the table's safety distance row
        assertNotNull(find(f.getContentPane(), JTextField.class, t -> "12.50".equals(t.getText())));
    }

    /** Clicks the dialog's Calculate and returns the message that the error window shows. */
    static String errorShown(ResultDialog rd) throws Exception {
        String[] msg = new String[1];
        Timer timer = new Timer(100, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                JOptionPane p = w.isShowing() ? find(w, JOptionPane.class, x -> true) : null;
                if (p != null) {
                    timer.stop();
                    msg[0] = String.valueOf(p.getMessage());
                    w.dispose();
                }
            }
        });
        timer.start();
        onEdt(() -> button(rd, "ResultDialog.showButton.text").doClick());
        return msg[0];
    }

    @Test
    void errorsAreShownWithTheBundlesMessages() throws Exception {
        MainFrame f = frame(100);
        onEdt(() -> f.getData().getAntennaList().get(1).setActive(false));
        onEdt(() -> button(f.getContentPane(), "MainFrame.Button.Calculate.text").doClick());
        ResultDialog rd = f.getGlue().getResultDialog();
        assertEquals(text("ResultDialog.GuiGlueException.NoActiveAntenna"), errorShown(rd));

        onEdt(() -> {
            f.getData().getAntennaList().get(1).setActive(true);
            button(rd, "ResultDialog.buttonCustom.text").doClick();
            find(rd, JTextField.class, t -> text("ResultDialog.customXDirectionText.toolTipText")
                    .equals(t.getToolTipText())).setText("1 0");
        });
        assertEquals(text("ResultDialog.Error.customPlane.text"), errorShown(rd));

        // the title names the antennas of the result, also when they changed since the table's
        // Calculate
        onEdt(() -> {
            find(rd, JTextField.class, t -> text("ResultDialog.customXDirectionText.toolTipText")
                    .equals(t.getToolTipText())).setText("1 0 0");
            button(rd, "ResultDialog.showButton.text").doClick();
        });
        waitForMap(find(rd, FieldDisplay.class, x -> true), "Result.GuardPers.title");
    }
}
