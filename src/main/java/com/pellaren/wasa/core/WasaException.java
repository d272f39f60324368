/*
 * Checked exception that carries, beside its message, the name of the raising component and a help
 * text. The help text defaults to "not available" when none is given.
 */
package com.pellaren.wasa.core;

public class WasaException extends Exception {

	private static final long serialVersionUID = 1L;
	private final String help;
	private final String component;
	
	public WasaException(String comp, String msg) {
		super(msg);
		component = comp;
		help = "not available";
	}
	
	public WasaException(String comp, String msg, String help) {
		super(msg);
		component = comp;
		this.help = help;
	}
	
	public String getComponent() {return component;}
	public String getHelp() {return help;}

}
