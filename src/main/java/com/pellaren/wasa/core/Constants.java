package com.pellaren.wasa.core;

/**
 * Constants.
 * 
 * Constants, that an electrical engineer should know.
 * 
 * @invariant {.c0 = 2.99792458E+08}
 * @invariant {.zf0 = 376.730313}
 * 
 */
public final class Constants {
	/**
	 * Vacuum speed of light c = 1/sqrt(mu*eps).
	 *
	 * Exactly 299,792,458 by 1st SI definition
	 */
	public static final double C0 = 2.99792458e8;

	/**
	 * Magnetic field constant mu = 4 * pi * 1e-7 = 1.2566370614359172E-6 V s/A
	 * m.
	 */
	public static final double MU0 = 4.0 * Math.PI * 1.0e-7;

	/**
	 * Electric field constant eps in F/m (Farad per meter).
	 */
	public static final double EPS0 = 1.0 / (MU0 * C0 * C0);

	/**
	 * Field wave impedance in air/vacuum Z_0 = sqrt(mu/eps) = mu * c in V/A =
	 * Ohm = 376.730313 Ohm.
	 */
	public static final double ZF0 = Math.sqrt(MU0 / EPS0);
}
