package com.pellaren.wasa.gui;

/**
 * Small helpers shared by the data classes of the GUI.
 */
public final class Util {

    private Util() {
    }

    /**
     * Null-safe equality: two nulls are equal, a null and a non-null are not, and two non-null
     * objects are compared with equals.
     */
    public static boolean compare(Object a, Object b) {
        if (a == null) {
            return b == null;
        }
        return a.equals(b);
    }
}
