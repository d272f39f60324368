/*
 * Checked exception carrying a message when a map projection cannot be created.
 */
package com.pellaren.wasa.bna.mapping;

@SuppressWarnings("serial")
public class MappingException extends Exception {

	public MappingException(String errorMessage) {
		super(errorMessage);
	}
}
