package com.pellaren.wasa.bna;

import com.pellaren.wasa.core.Antenna;
import com.pellaren.wasa.core.ErrorAntennaData;
import com.pellaren.wasa.core.ErrorInputAntenna;
import com.pellaren.wasa.core.GUIGlue;
import com.pellaren.wasa.core.Scenario;
import com.pellaren.wasa.gui.EscapeDialog;
import com.pellaren.wasa.gui.ResultDialog;

import java.util.ArrayList;

public class BnaGUIGlue extends GUIGlue {

	private Main control;

	// dialog, where ResultDialog resides.
	EscapeDialog dialog;

	/**
	 * Lists modified from the originals, only containing the antennas used for
	 * the computation
	 */
	ArrayList<Antenna> antList;

	public BnaGUIGlue(Main control) {

		// control must be assigned before init(), which uses control.getGui() as the dialog
		// owner.
		this.control = control;
		init();
	}// constructor

	/**
	 * Creates the result dialog and the dialog it resides in.
	 */
	@Override
	public void init() {

		System.out.println("glue init");
		// Each call replaces resultDialog and dialog with new instances, so callers must fetch the
		// result dialog after init().
		resultDialog = new ResultDialog(this);
		dialog = new EscapeDialog(control.getGui(), true);
		resultDialog.init(dialog, true);

	}// method init

	/**
	 * shows the results.
	 */
	public void showResultDialog() {

		dialog.setVisible(true);
	}// method showResultDialog

	/**
	 * Build errors are printed to stderr and turned into a null return instead of an exception.
	 */
	public Antenna changeAntennaClass(int i, com.pellaren.wasa.gui.Antenna gA) {

		try {
			return buildAntenna(i, gA);

		} catch (ErrorInputAntenna e1) {
			System.err.println("ErrorInputAntenna\n" + e1);
		} catch (ErrorAntennaData e1) {
			System.err.println("ErrorAntennaData\n" + e1);
		}

		return null;
	}

	@Override
	public Scenario buildScenario() throws ErrorInputAntenna, ErrorAntennaData {

		Scenario scenario = new Scenario();

		// Uses the list built by Main.createAntennaListForGUIGlue; before its first run this is
		// null.
		scenario.setAntennas(control.getAntennasForComputation());

		return scenario;

	}// method buildScenario

	@Override
	public void setGuardDistance(int fieldPos, String direction, double dist) {
		// Guard distances are not used here; the call only prints a message.
		System.out.println("This makes no sense.");
	}// method setGuardDistance

}// class BnaGUIGlue
