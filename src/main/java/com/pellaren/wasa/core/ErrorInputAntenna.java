package com.pellaren.wasa.core;

/**
 * Error that the user caused by incorrect input in the column, containing an
 * antenna.
 */
public class ErrorInputAntenna extends ErrorInputColumn {
	/**
	 * Adds no state to ErrorInputColumn. The separate type lets callers catch errors in antenna
	 * columns on their own.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param i
	 *            index of column (automatically set to index of antenna)
	 * @param field
	 *            name of the field in the dialog (for example "frequency")
	 */
	public ErrorInputAntenna(int i, String field) {
		super(i, field);
	}

	/**
	 * @param i
	 *            index of column (automatically set to index of antenna)
	 * @param field
	 *            name of the field in the dialog (for example "frequency")
	 * @param help
	 *            Advice to the user on how to correct the mistake
	 */
	public ErrorInputAntenna(int i, String field, String help) {
		super(i, field, help);
	}
}
