package com.pellaren.wasa.core;

/**
 * Realization of the radiation of a real antenna: normed E-field.
 */
public class EFieldPattern extends AntennaPattern {
	/**
	 * The constructor is package-private, so code outside com.pellaren.wasa.core cannot create
	 * instances.
	 */
	EFieldPattern(AngularPattern pattern) {
		super(pattern);
	}
}
