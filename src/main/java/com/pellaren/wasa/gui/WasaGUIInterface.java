package com.pellaren.wasa.gui;

/**
 * Callback of the embedded editors: they call it whenever the user changes data in them, so the
 * simple-mode main panel can refresh its views.
 */
public interface WasaGUIInterface {

    void simpleGUIChanged();
}
