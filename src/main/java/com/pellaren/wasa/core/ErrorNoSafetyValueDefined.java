package com.pellaren.wasa.core;

public class ErrorNoSafetyValueDefined extends WasaException {
	private static final long serialVersionUID = 1L;

	/**
	 * @param msg Where the missing safety value was requested
	 */
	public ErrorNoSafetyValueDefined(final String msg) {
		// Table lookups throw this. CheckSafetyValues often catches it to try another table.
		super("safety value", "no safety value defined for this frequency (" + msg + ")");
	}
}
