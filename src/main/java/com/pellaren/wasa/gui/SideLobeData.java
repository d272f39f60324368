/*
 * Stores one attenuation per angle in a TreeMap, so entries come out in ascending angle order when
 * the digest is built.
 */
package com.pellaren.wasa.gui;

import java.util.Map;
import java.util.TreeMap;

/**
 * Class to hold the data depicting the side lobe characteristics of an antenna.
 */
public class SideLobeData {
	
	private TreeMap<Double, Double> angleAttenuation = new TreeMap<Double, Double>();

	public void setAttenuation(double angle, double attenuation) {
		// Setting an existing angle replaces its earlier attenuation.
		angleAttenuation.put(angle, attenuation);
	}
	public double getAttenuation(double angle) {
		// Lookup needs an angle stored earlier, matched by exact Double equality.
		return angleAttenuation.get(angle);
	}
	
	public TreeMap<Double, Double> getAngleAttenuation() {
		// The live map is returned, so the caller's changes alter this object's data.
		return angleAttenuation;
	}
	public void setAngleAttenuation(TreeMap<Double, Double> angleAttenuation) {
		this.angleAttenuation = angleAttenuation;
	}
	public void remove(Double angle) {
		angleAttenuation.remove(angle);
	}
	public void updateDigest(Digest digest) {
		digest.addString("SIDE LOBE DATA");
		for (Map.Entry<Double, Double> me : angleAttenuation.entrySet()) {
			digest.addDouble(me.getKey());
			digest.addDouble(me.getValue());
		}
	}
}
