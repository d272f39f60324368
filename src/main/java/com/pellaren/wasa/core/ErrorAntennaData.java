package com.pellaren.wasa.core;

/**
 * Error that occurs in case of bad antenna data.
 */
public class ErrorAntennaData extends WasaException {
	/**
	 * The model text is kept next to the message so the caller can tell the user which antenna
	 * entry failed.
	 */
	private static final long serialVersionUID = 1L;
	// currently entered (to be tested) antenna model data as given by GUI
	String model;

	/**
	 * @param model
	 *            current antenna model data
	 * @param msg
	 *            description of the error
	 */
	public ErrorAntennaData(String model, String msg) {
		// All instances share the category "antenna data".
		super("antenna data", msg);
		this.model = model;
	}

	/**
	 * @param model
	 *            current antenna model data
	 * @param msg
	 *            description of the error
	 * @param help
	 *            advice for the user on how to correct the error situation
	 */
	public ErrorAntennaData(String model, String msg, String help) {
		super("antenna data", msg, help);
		this.model = model;
	}
	
	/**
	 * Get the name of the model of the faulty antenna.
	 * 
	 * @return the model
	 */
	public String getModelName() {
		return model;
	}
}
