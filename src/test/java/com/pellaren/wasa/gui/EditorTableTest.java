/*
 * Tests the expert antenna table. Values entered in the orientation, transmitter, cable and
 * single-value dialogs that its cells open must reach both the table and the antenna data. Further
 * tests cover copying, activating, deleting and paging antenna columns, the side-lobe lists, the
 * power set from a safety distance, and the cable list with its attenuation law. Each dialog is
 * answered with EditorAntennaTest.answer before the cell click that opens it, and table fields are
 * reached with cell() by panel, row and column.
 */
package com.pellaren.wasa.gui;

import static com.pellaren.wasa.gui.EditorAntennaTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.nio.file.Path;
import java.util.*;
import javax.swing.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.pellaren.wasa.core.GUIGlue;

/**
 * The expert antenna table with the editors its cells open, and the cable dialog's cable list.
 */
class EditorTableTest {

    /** The double fields of a cable dialog from top to bottom: per 100 m, length, cable, extra, total. */
    static List<JDoubleField> cableFields(Component c) {
        // Sorting by y orders the fields by screen position, whatever their order in the component
        // tree; index 1 is the length and index 3 the extra loss.
        List<JDoubleField> t = findAll(c, JDoubleField.class);
        t.sort(Comparator.comparingInt(Component::getY));
        return t;
    }

    static void enter(SingleValueDialog s, String value) {
        // Sets the dialog's first text field and confirms with Ok.
        find(s, JTextField.class, x -> true).setText(value);
        button(s, "Button.Ok.text").doClick();
    }

    @Test
    void orientationTransmitterAndCableReachTheTable() throws Exception {
        MainFrame f = frame(true);
        fill(f, 0);
        onEdt(f::refresh);
        // Answers the orientation dialog opened by the cell click below.
        answer(OrientationDialog.class, o -> {
            named(o, JDoubleField.class, "yPosTextField").setValue(5.0);
            named(o, JDoubleField.class, "xPosTextField").setValue(3.0);
            named(o, JDoubleField.class, "heightTextField").setValue(12.0);
            // Turnable is switched on so that the minimum and maximum set below give the range
            // shown as "30.0 - 120.0".
            named(o, JCheckBox.class, "jCheckBoxAzimuthTurnable").doClick();
            named(o, JSpinner.class, "jSpinnerAzimuthMin").setValue(30.0);
            named(o, JSpinner.class, "jSpinnerAzimuthMax").setValue(120.0);
            button(o, "jButtonOk").doClick();
        });
        onEdt(() -> click(cell(f, "orientation", 0, 0), 1));
        // The position cell shows y before x, using the bundle's short texts for north and east.
        assertEquals("5m " + text("Orientation.North.short.text") + " 3m " + text("Orientation.East.short.text"),
                cell(f, "orientation", 0, 0).getText());
        assertEquals("30.0 - 120.0", cell(f, "orientation", 1, 0).getText());

        // the scheme and cycle buttons of the editor opened without a listener
        answer(TransmitterEditor.class, t -> {
            // "CW" and "4" are not bundle keys, so button() matches them as literal texts.
            button(t, "CW").doClick();
            button(t, "4").doClick();
            find(t, JDoubleField.class, x -> true).setValue(50.0);
            button(t, "Button.Ok.text").doClick();
        });
        onEdt(() -> click(cell(f, "sender", 1, 0), 1));
        assertEquals("CW 4/2", cell(f, "sender", 2, 0).getText());

        answer(CableSelectDialog.class, c -> {
            // Field 1 sets the length to 20 and field 3 the extra loss to 0.5; postActionEvent
            // commits each value.
            find(c, JList.class, x -> true).setSelectedValue("RG-213/U", false);
            List<JDoubleField> t = cableFields(c);
            t.get(1).setText("20");
            t.get(1).postActionEvent();
            t.get(3).setText("0.5");
            t.get(3).postActionEvent();
            button(c, "Button.Ok.text").doClick();
        });
        onEdt(() -> click(cell(f, "sender", 3, 0), 1));
        Antenna a = f.getData().getAntennaList().getAntenna(0);
        assertEquals(12.0, a.getOrientation().getHeight());
        double loss = GUIGlue.cableAttenuation(a);
        // The total exceeds the extra 0.5 because the 20 m of cable add their own loss.
        assertTrue(loss > 0.5);
        assertEquals(loss, ((JDoubleField) cell(f, "sender", 3, 0)).getValue());
        // Row 4 shows the power of 50 scaled by gain minus loss in dB and rounded to a whole
        // number; gain 6 and loss 1 would give 50 * 10^0.5, about 158. A null locale applies no
        // localisation.
        assertEquals(String.format((Locale) null, "%.0f", 50 * Math.pow(10, (a.getGain() - loss) / 10)),
                cell(f, "sender", 4, 0).getText());
    }

    @Test
    void copyActivateDeleteAndPage() throws Exception {
        MainFrame f = frame(true);
        fill(f, 0);
        onEdt(() -> {
            f.refresh();
            f.setUnsavedChanges(false);
        });
        WasaData.AntennaList al = f.getData().getAntennaList();
        // A double click (count 2) on the label "A" named "0" copies antenna 0 into slot 1, where
        // the copy starts inactive.
        onEdt(() -> click(find(f, JLabel.class, l -> "A".equals(l.getText()) && "0".equals(l.getName())), 2));
        assertEquals(al.getAntenna(0).getName(), al.getAntenna(1).getName());
        assertFalse(al.getAntenna(1).isActive());
        assertTrue(f.getUnsavedChanges());
        assertEquals(Color.GREEN, find(f, JLabel.class,
                l -> text("MainFrame.Complete.Antenna.Model.text").equals(l.getText())).getBackground());

        onEdt(() -> {
            f.setUnsavedChanges(false);
            // Select all activates antenna 1 as well; its checkbox named "1" then deactivates it
            // again.
            button(f, "MainFrame.Button.SelectAll.text").doClick();
        });
        assertTrue(al.getAntenna(1).isActive());
        assertTrue(f.getUnsavedChanges());
        onEdt(() -> named(f, JCheckBox.class, "1").doClick());
        assertFalse(al.getAntenna(1).isActive());

        answer(ConfirmationDialog.class, d -> button(d, "yesButton").doClick());
        // The "x" button named "1" deletes slot 1 once the confirmation is answered yes, and slot
        // 0 stays.
        onEdt(() -> find(f, JButton.class, b -> "x".equals(b.getText()) && "1".equals(b.getName())).doClick());
        assertNull(al.getAntenna(1));
        assertNotNull(al.getAntenna(0));

        // Scrolling to 5 shows a later set of columns, where a label "X" appears and the first
        // antenna column is empty.
        onEdt(() -> find(f, JScrollBar.class, x -> true).setValue(5));
        assertNotNull(find(f, JLabel.class, l -> "X".equals(l.getText())));
        assertEquals("", cell(f, "antenna", 0, 0).getText());
    }

    @Test
    void sideLobeListsReachTheirLastRow() throws Exception {
        SideLobeDataEditor[] e = new SideLobeDataEditor[1];
        onEdt(() -> {
            e[0] = new SideLobeDataEditor(new JDialog(), true);
            SideLobeData[] planes = {new SideLobeData(), new SideLobeData()};
            // 36 entries at 10° steps, so list indices run from 0 to 35.
            for (int i = 0; i < 360; i += 10) {
                planes[0].setAttenuation(i, 0);
                planes[1].setAttenuation(i, 0);
            }
            e[0].setePlane(planes[0]);
            e[0].sethPlane(planes[1]);
            e[0].pack();
        });
        for (JList<?> l : findAll(e[0], JList.class)) {
            // After pack, each list must be tall enough to show its last cell, index 35.
            assertTrue(l.getHeight() >= l.getCellBounds(35, 35).getMaxY());
        }
        onEdt(e[0]::dispose);
    }

    @Test
    void safetyDistanceClickSetsThePowerForIt() throws Exception {
        MainFrame f = frame(true);
        Antenna a = fill(f, 0);
        onEdt(f::refresh);
        double[] power = new double[2];
        for (int i = 0; i < 2; i++) {
            // First 5 m, then 100 m, entered in the dialog that a click on result row 2 opens.
            String d = i == 0 ? "5" : "100";
            answer(SingleValueDialog.class, s -> enter(s, d));
            onEdt(() -> click(cell(f, "result", 2, 0), 1));
            power[i] = a.getPower();
        }
        // 100 m lie beyond the boundary radius rb = 2 pi h^2 f / c (and beyond 2 h), where the factor
        // 2 of the near zone falls to 2 rb / d; the allowed power grows with d^2 in both zones
        double rb = 2 * Math.PI * 100 * a.getFrequency() * 1E6 / 2.99792458E08;
        assertTrue(5 < rb && rb < 100);
        // The distance ratio gives (100 / 5)^2 = 400, times (100 / rb)^2 from the near-zone factor
        // falling from 2 to 2 rb / d.
        double expected = Math.pow(100.0 / 5, 2) * Math.pow(100 / rb, 2);
        assertEquals(expected, power[1] / power[0], expected * 1E-9);
    }

    @Test
    void cableLossBetweenTableEntriesFollowsThePowerLaw() {
        Antenna a = new Antenna();
        a.setFrequency(21.2);
        a.getCable().setModelName("RG-213/U");
        a.getCable().setLength(20.0);
        a.getCable().setExtraAttenuation(0.5);
        // RG-213/U lists 2.0 dB at 10 MHz and 4.6 dB at 50 MHz per 100 m
        double per100m = 2.0 * Math.pow(21.2 / 10, Math.log(4.6 / 2.0) / Math.log(50.0 / 10));
        // 20 m is 0.2 of 100 m, plus the extra 0.5; the exponent ln 2.3 / ln 5 is about 0.518, so
        // per100m is about 2.95 and the total about 1.09 dB.
        assertEquals(0.2 * per100m + 0.5, GUIGlue.cableAttenuation(a), 1E-9);
    }

    @Test
    void cableListAddSetEditDeleteSaveAndLoad(@TempDir Path dir) throws Exception {
        Antenna a = new Antenna();
        a.setFrequency(21.2);
        // Only the glue of an expert frame is needed to build the cable dialog.
        GUIGlue glue = frame(true).getGlue();
        CableSelectDialog[] c = new CableSelectDialog[1];
        onEdt(() -> {
            JDialog d = new JDialog();
            c[0] = new CableSelectDialog(d, true, glue);
            d.add(c[0]);
            d.pack();
            c[0].setData(a);
        });
        CableModelList l = CableModelList.getInstance();
        try {
            answer(SingleValueDialog.class, s -> enter(s, "ZZ Coax"));
            // The add button asks for a name and sets the new cable on the antenna.
            onEdt(() -> button(c[0], "CableEditor.Button.AddCable.text").doClick());
            assertEquals("ZZ Coax", a.getCable().getModelName());
            // a click on the per-100 m value sets it for the cable's (the antenna's) frequency
            answer(SingleValueDialog.class, s -> enter(s, "5"));
            // Field 0 is the per-100 m value.
            onEdt(() -> click(cableFields(c[0]).get(0), 1));
            assertEquals(5.0, l.getCableModel("ZZ Coax").getFrequencyAttenuation(21.2));

            answer(CableEditor.class, e -> {
                JTable t = find(e, JTable.class, x -> true);
                // Row 0, column 1 is the attenuation of the only entry, the one at 21.2 MHz; after
                // Ok the per-100 m field shows the edited 6.
                t.editCellAt(0, 1);
                ((JTextField) t.getEditorComponent()).setText("6");
                t.getCellEditor().stopCellEditing();
                button(e, "Button.Ok.text").doClick();
            });
            onEdt(() -> button(c[0], "CableEditor.Button.EditCable.text").doClick());
            assertEquals(6.0, cableFields(c[0]).get(0).getValue());

            File file = dir.resolve("cables.xml").toFile();
            choose(file);
            onEdt(() -> button(c[0], "Button.Save.text").doClick());
            // Delete asks for confirmation; afterwards the model is gone and the edit button is
            // disabled.
            answer(ConfirmationDialog.class, d -> button(d, "yesButton").doClick());
            onEdt(() -> button(c[0], "CableEditor.Button.DeleteCable.text").doClick());
            assertNull(l.getCableModel("ZZ Coax"));
            assertFalse(button(c[0], "CableEditor.Button.EditCable.text").isEnabled());
            answer(ConfirmationDialog.class, d -> button(d, "noButton").doClick()); // do not save now
            choose(file);
            onEdt(() -> button(c[0], "Button.Load.text").doClick());
            // Loading the file saved earlier brings the cable back with its edited value of 6.0.
            assertEquals(6.0, l.getCableModel("ZZ Coax").getFrequencyAttenuation(21.2));
        } finally {
            // Removes the test cable from the shared singleton.
            l.removeCableModel("ZZ Coax");
        }
    }
}
