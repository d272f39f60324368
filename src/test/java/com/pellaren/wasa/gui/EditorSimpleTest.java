/*
 * Tests the simple wizard: the checks that Next makes, leaving the operator data step, the antenna
 * menus and the orientation step. Each test builds a fresh non-expert main frame through the
 * helpers of EditorAntennaTest. An error that Next reports is captured by answering the option
 * pane it opens. Steps are switched by clicking labels named by step number, and antennas through
 * the top menu bar's menus picked by index.
 */
package com.pellaren.wasa.gui;

import static com.pellaren.wasa.gui.EditorAntennaTest.*;
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.*;

import org.junit.jupiter.api.Test;

/** The simple wizard: the checks of Next and the antenna menus. */
class EditorSimpleTest {

    /** Clicks next and returns the message it showed. */
    static String next(AbstractButton next) throws Exception {
        // The answer runs on the event thread and stores the message before the pane closes, so
        // msg[0] is set when the modal doClick returns; if no pane opens, doClick returns at once
        // and null comes back.
        String[] msg = new String[1];
        answer(JOptionPane.class, p -> msg[0] = String.valueOf(p.getMessage()));
        onEdt(next::doClick);
        return msg[0];
    }

    static void enter(JTextField t, String value) {
        t.setText(value);
        // postActionEvent fires the field's action listeners as Enter would, which commits the
        // value.
        t.postActionEvent();
    }

    @Test
    void nextChecksModelFrequencyHeightAndPower() throws Exception {
        MainFrame f = frame(false);
        // Next is taken as the third component of the panel that holds the previous button.
        AbstractButton next = (AbstractButton) button(f, "MainFramePanelSimple.inputPanel.prevButton.text")
                .getParent().getComponent(2);
        AntennaSelectDialog s = find(f, AntennaSelectDialog.class, x -> true);
        AntennaModel m = catalogueModel();
        String noModel = text("MainFramePanelSimple.Error.Antenna.text");
        // With nothing chosen, the check fails on the model.
        assertEquals(noModel, next(next));
        // a search that hides the chosen model takes it from the antenna again
        onEdt(() -> {
            list(s, 0).setSelectedValue(m.getMakerName(), false);
            list(s, 1).setSelectedValue(m.getModelName(), false);
            // "#none#" matches no model, so the chosen model drops out of the lists and Next must
            // again report that no model is chosen.
            enter(find(s, JTextField.class, x -> true), "#none#");
        });
        assertEquals(noModel, next(next));
        onEdt(() -> {
            // Clearing the search brings the lists back, so the model can be chosen again.
            enter(find(s, JTextField.class, x -> true), "");
            list(s, 0).setSelectedValue(m.getMakerName(), false);
            list(s, 1).setSelectedValue(m.getModelName(), false);
        });
        // With a model but no frequency, the check fails on the frequency.
        assertEquals(text("MainFramePanelSimple.Error.Frequency.text"), next(next));
        // Index 1, the second frequency, is compared with the stored antenna at the end.
        onEdt(() -> list(s, 2).setSelectedIndex(1));
        // This click opens no pane, because the frequency check now passes; the click below then
        // meets the height check.
        onEdt(next::doClick);

        assertEquals(text("MainFramePanelSimple.Error.Height.text"), next(next));
        // The height field is found by its name inside the orientation dialog.
        onEdt(() -> enter(named(find(f, OrientationDialog.class, x -> true), JDoubleField.class, "heightTextField"), "8"));
        onEdt(next::doClick);

        assertEquals(text("MainFramePanelSimple.Error.TxPower.text"), next(next));
        onEdt(() -> enter(find(find(f, TransmitterEditor.class, x -> true), JDoubleField.class, x -> true), "100"));
        onEdt(next::doClick);

        // After the power step the cable selection is visible, and slot 0 holds every value
        // entered along the way.
        assertTrue(find(f, CableSelectDialog.class, x -> true).isVisible());
        Antenna a = f.getData().getAntennaList().getAntenna(0);
        assertEquals(m.getName(), a.getModel().getName());
        assertEquals(list(s, 2).getModel().getElementAt(1), a.getFrequency());
        assertEquals(8.0, a.getOrientation().getHeight());
        assertEquals(100.0, a.getPower());
    }

    @Test
    void leavingTheOperatorDataMarksOnlyAChange() throws Exception {
        MainFrame f = frame(false);
        // Slot 0 is filled in the data directly, and refresh shows it in the wizard.
        fill(f, 0);
        onEdt(() -> {
            f.refresh();
            // The labels named "6" and "1" switch between step 6 (operator data) and step 1.
            click(named(f, JLabel.class, "6"), 1);
            click(named(f, JLabel.class, "1"), 1); // empty fields are stored as step 6 leaves them
            // Reset after the first round trip, so the second round trip with unchanged fields
            // must not mark a change.
            f.setUnsavedChanges(false);
            click(named(f, JLabel.class, "6"), 1);
            click(named(f, JLabel.class, "1"), 1);
        });
        assertFalse(f.getUnsavedChanges());
        onEdt(() -> {
            click(named(f, JLabel.class, "6"), 1);
            // Changing one field and then leaving the step must mark a change.
            findAll(find(f, UserDataEditor.class, x -> true), JTextField.class).get(6).setText("0228 1"); // phone
            click(named(f, JLabel.class, "1"), 1);
        });
        assertTrue(f.getUnsavedChanges());
    }

    @Test
    void antennaMenusCopyDeleteAndAdd() throws Exception {
        MainFrame f = frame(false);
        Antenna a = fill(f, 0);
        onEdt(() -> {
            f.refresh();
            f.setUnsavedChanges(false);
        });
        WasaData.AntennaList al = f.getData().getAntennaList();
        // Menu 2 selects an antenna, and menu 3 deletes one, as used below.
        JMenu select = f.getTopMenuBar().getMenu(2);
        // The copy item's bundle text is a format that takes the antenna letter, here "A".
        String copy = String.format(text("MainFramePanelSimple.Menu.selectAntenna.copyAntenna.text"), "A");
        // The confirmation pane is answered yes before the copy item is clicked.
        answer(JOptionPane.class, p -> p.setValue(JOptionPane.YES_OPTION));
        onEdt(() -> find(select.getPopupMenu(), JMenuItem.class, i -> copy.equals(i.getText())).doClick());
        // The copy goes into slot 1 and becomes the selected antenna B.
        assertEquals(a.getName(), al.getAntenna(1).getName());
        assertEquals(text("Antenna") + " B", select.getText());
        assertTrue(f.getUnsavedChanges());

        // deleting the selected copy selects antenna A again, in the menu and in the data column
        onEdt(() -> f.setUnsavedChanges(false));
        answer(JOptionPane.class, p -> p.setValue(JOptionPane.YES_OPTION));
        // The delete item named "1" removes slot 1.
        onEdt(() -> named(f.getTopMenuBar().getMenu(3).getPopupMenu(), JMenuItem.class, "1").doClick());
        assertNull(al.getAntenna(1));
        assertTrue(f.getUnsavedChanges());
        assertEquals(text("Antenna") + " A", select.getText());
        // The data column then shows antenna A's model again.
        assertEquals(a.getModel().getDisplayModelName(), cell(f, "antenna", 0, 0).getText());

        String add = text("MainFramePanelSimple.Menu.selectAntenna.addAntenna.text");
        answer(JOptionPane.class, p -> p.setValue(JOptionPane.YES_OPTION));
        // Add fills slot 1 and selects it; the item named "0" then switches back to A.
        onEdt(() -> find(select.getPopupMenu(), JMenuItem.class, i -> add.equals(i.getText())).doClick());
        assertNotNull(al.getAntenna(1));
        assertEquals(text("Antenna") + " B", select.getText());
        onEdt(() -> named(select.getPopupMenu(), JMenuItem.class, "0").doClick());
        assertEquals(text("Antenna") + " A", select.getText());
    }

    @Test
    void theOrientationStepShowsEachAntennaAsStored() throws Exception {
        MainFrame f = frame(false);
        Antenna a = fill(f, 0);
        Antenna b = fill(f, 1);
        // b differs from a in its horizontal range and ground factor, which must be kept when the
        // step shows b.
        b.getOrientation().setHorizontalTurnable(true);
        b.getOrientation().setHorizontalAngleMin(200.0);
        b.getOrientation().setHorizontalAngleMax(300.0);
        b.setGroundFactor(1.5);
        WasaData.AntennaList al = f.getData().getAntennaList();
        JMenu select = f.getTopMenuBar().getMenu(2);
        OrientationDialog o = find(f, OrientationDialog.class, x -> true);
        onEdt(() -> {
            f.refresh();
            // Label "2" opens the orientation step, and menu item "1" then shows antenna B; B's
            // stored values must survive being shown.
            click(named(f, JLabel.class, "2"), 1);
            named(select.getPopupMenu(), JMenuItem.class, "1").doClick();
        });
        assertTrue(al.getAntenna(1).getOrientation().isHorizontalTurnable());
        assertEquals(300.0, al.getAntenna(1).getOrientation().getHorizontalAngleMax());
        assertEquals(1.5, al.getAntenna(1).getGroundFactor());

        // A shown again and again, then made turnable: its max no longer follows its min
        onEdt(() -> {
            named(select.getPopupMenu(), JMenuItem.class, "0").doClick();
            // A is selected twice in a row; once A is made turnable, setting the minimum to 50
            // must leave the maximum at 0.0.
            named(select.getPopupMenu(), JMenuItem.class, "0").doClick();
            named(o, JCheckBox.class, "jCheckBoxAzimuthTurnable").doClick();
            named(o, JSpinner.class, "jSpinnerAzimuthMin").setValue(50.0);
        });
        assertEquals(0.0, named(o, JSpinner.class, "jSpinnerAzimuthMax").getValue());

        // an antenna with ground, then one without: the height is editable again
        onEdt(() -> {
            // An anonymous subclass of a copy of a reports ground; after it, setData with a plain
            // copy must enable the height field and the depression spinner again.
            o.setData(new Antenna(a) {
                @Override
                public boolean withGround() {
                    return true;
                }
            });
            o.setData(new Antenna(a));
        });
        assertTrue(named(o, JDoubleField.class, "heightTextField").isEnabled());
        assertTrue(named(o, JSpinner.class, "jSpinnerDepressionMin").isEnabled());
    }
}
