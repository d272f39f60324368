package com.pellaren.wasa.core;

/**
 * Error that occurs in case of an invalid calculation.
 */
public class ErrorCalculation extends WasaException {
	private static final long serialVersionUID = 1L;

	/**
	 * @param msg
	 *            Feed back with a description of the error
	 */
	public ErrorCalculation(final String msg) {
		// The category "calculation" is passed to WasaException together with the message.
		super("calculation", msg);
	}
}
