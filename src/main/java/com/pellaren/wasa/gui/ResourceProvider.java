package com.pellaren.wasa.gui;

import java.util.ResourceBundle;

/**
 * Implemented by components that supply the shared localized resource bundle.
 */
public interface ResourceProvider {

	/**
	 * Returns the resource bundle.
	 */
	public abstract ResourceBundle getResources();

}
