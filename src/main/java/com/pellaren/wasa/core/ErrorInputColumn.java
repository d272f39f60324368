package com.pellaren.wasa.core;

import com.pellaren.wasa.gui.DataPanelController;
import com.pellaren.wasa.gui.WasaApp;

/**
 * Exception that the user caused by incorrect input in the column.
 */
public class ErrorInputColumn extends ErrorInputData {
	private static final long serialVersionUID = 1L;

	/**
	 * 
	 * @param i
	 *            index of column (automatically set to index of antenna)
	 * @param field
	 *            name of the field in the dialog (for example "frequency")
	 */
	public ErrorInputColumn(int i, String field) {
		// The column index is mapped through DataPanelController.getAntennaIndex before
		// formatting, so the message shows the antenna number with the field name. Building it
		// needs WasaApp resources.
		super(String
				.format(WasaApp
						.getResources()
						.getString(
								"ResultDialog.GuiGlueException.InvalidInputInColumnAt"),
						DataPanelController.getAntennaIndexChar(i), field));
	}

	/**
	 * @param i
	 *            Index of column (automatically set to index of antenna)
	 * @param field
	 *            name of the field in the dialog (for example "frequency")
	 * @param help
	 *            Advice to the user on how to correct the mistake
	 */
	public ErrorInputColumn(int i, String field, String help) {
		super(String
				.format(WasaApp
						.getResources()
						.getString(
								"ResultDialog.GuiGlueException.InvalidInputInColumnAt"),
						DataPanelController.getAntennaIndexChar(i), field), help);
	}
}
