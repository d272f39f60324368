/*
 * Serializable base for NEC field results, holding only an identifier that subclasses pass in and
 * package code reads back.
 */
package com.pellaren.wasa.gui;

import java.io.Serializable;

public class NECField implements Serializable {

    private static final long serialVersionUID = -4127080775937711831L;

    private final String fieldIdentifier;

    public NECField(String id) {
        fieldIdentifier = id;
    }

    String getFieldIdentifier() {
        return fieldIdentifier;
    }
}
