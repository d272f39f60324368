package com.pellaren.wasa.gui;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * The cable models known to the program, keyed by name. It starts with a built-in list of common
 * coaxial cables; more can be added, edited, loaded from and saved to XML files (an XMLEncoder
 * list of CableModel, like the antenna files).
 */
public final class CableModelList {

    private static final CableModelList instance = new CableModelList();

    private final TreeMap<String, CableModel> cableModels = new TreeMap<>();

    /**
     * Built-in cables: attenuation in dB per 100 m at 20 °C, as published in the manufacturers'
     * data sheets, as pairs of frequency [MHz] and attenuation [dB/100 m].
     */
    private CableModelList() {
        addCableModel(new CableModel("RG-58 C/U",
                10.0, 4.6, 50.0, 10.8, 100.0, 16.1, 200.0, 23.6, 400.0, 34.4, 1000.0, 57.4));
        addCableModel(new CableModel("RG-213/U",
                10.0, 2.0, 50.0, 4.6, 100.0, 6.6, 200.0, 9.8, 400.0, 14.8, 1000.0, 25.6));
        addCableModel(new CableModel("Aircell 7",
                10.0, 3.3, 100.0, 6.6, 144.0, 7.9, 432.0, 14.1, 1296.0, 26.1));
        addCableModel(new CableModel("Ecoflex 10",
                10.0, 1.2, 100.0, 3.9, 145.0, 4.8, 432.0, 8.9, 1296.0, 16.5));
        addCableModel(new CableModel("H155",
                10.0, 3.3, 100.0, 11.2, 145.0, 13.5, 200.0, 16.0, 435.0, 24.5, 1000.0, 38.5));
        addCableModel(new CableModel("H2000 Flex",
                10.0, 1.3, 100.0, 4.3, 145.0, 5.2, 432.0, 9.3, 1296.0, 17.0));
    }

    public static CableModelList getInstance() {
        return instance;
    }

    /**
     * @return the model of that name, or null for an unknown or null name
     */
    public CableModel getCableModel(String name) {
        return name == null ? null : cableModels.get(name);
    }

    /**
     * @return the names of all cable models, sorted
     */
    public ArrayList<String> getCableList() {
        return new ArrayList<>(cableModels.keySet());
    }

    /**
     * Adds the model, or replaces the one of the same name.
     */
    public void addCableModel(CableModel cm) {
        cableModels.put(cm.getName(), cm);
    }

    public void removeCableModel(String name) {
        cableModels.remove(name);
    }

    /**
     * Adds the cable models of the file to the list; models of the same name are replaced.
     */
    @SuppressWarnings("unchecked")
    public void loadFile(File filename) throws FileNotFoundException {
        System.out.println("CableModelList.loadFile: " + filename);
        FileInputStream file = new FileInputStream(filename);
        XMLDecoder decoder = new XMLDecoder(new BufferedInputStream(file));
        ArrayList<CableModel> newCables;
        try {
            newCables = (ArrayList<CableModel>) decoder.readObject();
        } finally {
            // Closing the decoder closes the file as well.
            decoder.close();
        }
        System.out.println(String.format("loaded %d cable models", newCables.size()));
        for (CableModel cm : newCables) {
            addCableModel(cm);
        }
    }

    /**
     * Writes all cable models, in name order.
     */
    public void saveFile(File filename) throws FileNotFoundException, IOException {
        ArrayList<CableModel> cableList = new ArrayList<>(cableModels.values());
        System.out.println("CableModelList.saveFile: " + filename);
        FileOutputStream file = new FileOutputStream(filename);
        XMLEncoder encoder = new XMLEncoder(new BufferedOutputStream(file));
        encoder.writeObject(cableList);
        // Closing the encoder flushes the XML and closes the file.
        encoder.close();
    }
}
