package com.pellaren.wasa.core;

/***
 * Electrical and magnetic field parameter.
 * 
 * <p>
 * Electrical field strength E and magnetic field strength H are the main
 * physical quantities of interest in the frame of RF/EMF safety calculations.
 * </p>
 * 
 * <p>
 * Note that in electrical engineering EH=ZF0*H^2 or E/H=ZF0.
 * </p>
 */
public class Field {
	/** Peak value of the electric field. */
	public double ep;
	/** Peak value of the magnetic field. */
	public double hp;
	/** Rms value of the electric field. */
	public double erms;
	/** Rms value of the magnetic field. */
	public double hrms;
}
