package com.pellaren.wasa.core;

/**
 * Error that the user caused by incorrect input in the model dialog itself used
 * for whole antenna.
 */
public class ErrorInputData extends WasaException {
	private static final long serialVersionUID = 1L;

	/**
	 * @param msg
	 *            Description of the error
	 */
	public ErrorInputData(final String msg) {
		// All input errors share the category "input data". The help text is optional advice.
		super("input data", msg);
	}

	/**
	 * @param msg
	 *            Description of the error
	 * @param help
	 *            Advice to the user on how to correct the mistake
	 */
	public ErrorInputData(final String msg, final String help) {
		super("input data", msg, help);
	}
}
