/*
 * A named cable description that maps frequency in MHz to attenuation per 100 m in dB, kept in a
 * TreeMap so iteration and getFrequencies run in ascending frequency order. The constructors build
 * it from alternating varargs pairs, from an existing map, or by copying another model.
 * getCableModelDigest feeds the name and every pair to Digest in that order and returns the result
 * as a string.
 */
package com.pellaren.wasa.gui;

import java.util.ArrayList;
import java.util.TreeMap;

public class CableModel {
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String name;

    /**
     * The live map is returned, so changes made through it alter this model.
     */
    public TreeMap<Double, Double> getFreqAtt() {
        return freqAtt;
    }

    public void setFreqAtt(TreeMap<Double, Double> freqAtt) {
        this.freqAtt = freqAtt;
    }

    // treemap freq (MHz) -> attenuation/100m (dB)
    private TreeMap<Double,Double> freqAtt = new TreeMap<>();

    public ArrayList<Double> getFrequencies() {
        // Each call returns a new list in ascending order, so index i is the i-th smallest
        // frequency.
        return new ArrayList<>(freqAtt.keySet());
    }

    public Double getFrequencyAttenuation(Double freq) {
        return freq==null ? null : freqAtt.get(freq);
    }

    public void setFrequencyAttenuation(Double freq, Double att) {
        // An existing frequency key has its attenuation replaced, so the map never holds duplicate
        // frequencies.
        freqAtt.put(freq, att);
    }


    public void removeFrequencyAttenuation(Double freq) {
        freqAtt.remove(freq);
    }

    public CableModel() {}
    /**
     * The arguments alternate frequency and attenuation: ("x", 100.0, 5.0, 200.0, 8.0) gives
     * {100→5, 200→8}, and an odd count throws; a repeated frequency keeps its last value.
     */
    public CableModel(String name, Double... arg) {
        this.name = name;
        if (arg.length % 2 != 0) {
            throw new RuntimeException("unbalanced value tuples ("+arg.length+")");
        }
        for (int i=0; i<arg.length; i+=2) {
            freqAtt.put(arg[i], arg[i+1]);
        }
    }
    public CableModel(String name, TreeMap<Double,Double> freqAtt) {
        this.name = name;
        // The map itself is kept, not copied.
        this.freqAtt = freqAtt;
    }

    public CableModel(CableModel cm) {
        this.name = cm.getName();
        // The map is copied, so edits to the new model leave the source model unchanged.
        this.freqAtt = new TreeMap<>(cm.getFreqAtt());
    }

    @Override
    public String toString() {
        return name;
    }

    public String getCableModelDigest() {
        Digest digest = new Digest();
        digest.addString("CABLEMODEL");
        digest.addString(name);
        digest.addString("CABLE FREQUENCY DATA");
        for (java.util.Map.Entry<Double,Double> entry : freqAtt.entrySet()) {
            digest.addDouble(entry.getKey());
            digest.addDouble(entry.getValue());
        }
        digest.close();
        return Digest.digestToString(digest.digest());
    }

    public void setCableModelDigest(String d) {
        // nothing to store; the digest is computed from the data
    }
}
