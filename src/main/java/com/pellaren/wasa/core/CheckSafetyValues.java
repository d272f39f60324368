/*
 * Computes field limits for one frequency when constructed, then rates E and H values against
 * them. Each constructor stores frequency, duty and modulation and runs calcValues, which fills
 * maxE, maxH, the four condition constants and upp. The check methods only read that state.
 * checkLimitPers returns the larger field ratio and adds low-frequency contributions into a
 * caller-supplied Exhaustion. checkLimitImpl rates the same fields against implant limits when upp
 * is set.
 */
package com.pellaren.wasa.core;

public class CheckSafetyValues {
	private final double frequency;
	private final double dutyTx;
	private final Modulation modulation;
	double maxE, maxH; // maximum values of E, H
	// cond. 1..4 covering low-frequency behaviour
	double conda, condb, condc, condd; // these are positive limit conditions
	// limit condition for induced electric currents (uses Upp)
	double upp;

	public enum Modulation {
		CW, AM, FM, SSB, TV, GSM, DTX, ALL
	}

	/**
	 * Returns 0.38 for AM and TV and 1.0 for every other value, including null.
	 */
	static double modulationFactorAvg(Modulation m) {
		double cmod = 1.0;
		if (m == Modulation.AM)
			cmod = 0.38;
		else if (m == Modulation.TV)
			cmod = 0.38;
		else if (m == Modulation.ALL)
			cmod = 1.0;
		return cmod;
	}

	/**
	 * Returns 2.0 for every input; the null and ALL branches give the same value as the default.
	 */
	static double modulationFactorPeak(Modulation m) {
		double cmod = 2.0;
		if (m == null)
			cmod = 2.0;
		else if (m == Modulation.ALL)
			cmod = 2.0;
		return cmod;
	}

	public CheckSafetyValues(double f) throws ErrorNoSafetyValueDefined {
		this.frequency = f;
		this.dutyTx = 1.0;
		this.modulation = null;
		calcValues();
	}

	public CheckSafetyValues(double f, double dTx) throws ErrorNoSafetyValueDefined {
		// With assertions enabled, a duty outside (0, 1] fails here; the one-argument constructor
		// uses 1.0.
		assert (0.0 < dTx && dTx <= 1.0);
		this.frequency = f;
		this.dutyTx = dTx;
		this.modulation = null;
		calcValues();
	}

	public CheckSafetyValues(double f, double dTx, Modulation mod)
			throws ErrorNoSafetyValueDefined {
		assert (0.0 < dTx && dTx <= 1.0);
		this.frequency = f;
		this.dutyTx = dTx;
		this.modulation = mod;
		calcValues();
	}

	private void calcValues() throws ErrorNoSafetyValueDefined {
		// limits of the 26. BImSchV where defined
		try {
			maxE = SafetyValues26BImSchV.getE(frequency);
			maxH = SafetyValues26BImSchV.getH(frequency);
		} catch (ErrorNoSafetyValueDefined err) {
			// otherwise fall back to the EG 1999 values
			maxE = SafetyValuesEG1999.getE(frequency);
			// An exception from either EG 1999 lookup is not caught, so it leaves the constructor
			// and no object is created.
			maxH = SafetyValuesEG1999.getH(frequency);
		}
		// values for conditions
		conda = 87.0;
		condb = 5.0;
		// frequency * 1.0E-6 turns Hz into MHz: at 0.5 MHz condc is 87/sqrt(0.5) ≈ 123.0 and condd
		// is 0.73/0.5 = 1.46.
		condc = 87.0 / Math.sqrt(frequency * 1.0E-6);
		condd = 0.73 / (frequency * 1.0E-6);
		// Upp values for implants by DIN 0848, 0.0 if none is defined
		this.upp = 0.0;
		// The first two constructors set a null modulation, which leaves upp at 0.0, so
		// checkLimitImpl returns 0.
		if (modulation != null)
			switch (modulation) {
			case CW:
				try {
					upp = UppDIN0848Implant.uppCW(frequency);
				} catch (ErrorNoSafetyValueDefined err) {
				}
				// Each fallback runs only while upp is still 0.0, whether the earlier lookup threw
				// or returned zero; the first nonzero of CW, CW Morse and FM wins.
				if (upp == 0.0)
					try {
						upp = UppDIN0848Implant.uppCWMorse(frequency);
					} catch (ErrorNoSafetyValueDefined err) {
					}
				if (upp == 0.0)
					try {
						upp = UppDIN0848Implant.uppFM(frequency);
					} catch (ErrorNoSafetyValueDefined err) {
					}
				break;

			case AM:
				try {
					upp = UppDIN0848Implant.uppAM(frequency);
				} catch (ErrorNoSafetyValueDefined err) {
				}
				break;

			case FM:
				try {
					upp = UppDIN0848Implant.uppFM(frequency);
				} catch (ErrorNoSafetyValueDefined err) {
				}
				break;

			case GSM:
				try {
					upp = UppDIN0848Implant.uppGSM(frequency);
				} catch (ErrorNoSafetyValueDefined err) {
				}
				break;

			case DTX:
				try {
					upp = UppDIN0848Implant.uppGSMDTX(frequency);
				} catch (ErrorNoSafetyValueDefined err) {
				}
				break;

			case SSB:
				try {
					upp = UppDIN0848Implant.uppSSB(frequency);
				} catch (ErrorNoSafetyValueDefined err) {
				}
				break;

			case TV:
				try {
					upp = UppDIN0848Implant.uppTV(frequency);
				} catch (ErrorNoSafetyValueDefined err) {
				}
				break;

			case ALL: {
				// use most conservative safety value
				double u;
				// Starting at infinity lets the first positive result become the minimum; zero
				// results and failed lookups are skipped.
				upp = Double.POSITIVE_INFINITY;
				// u is reset before every lookup so that a throwing lookup cannot leave the
				// previous table's value to be compared again.
				u = 0.0;
				try {
					u = UppDIN0848Implant.uppCW(frequency);
				} catch (ErrorNoSafetyValueDefined err) {
				}
				if (u > 0.0 && u < upp)
					upp = u;
				u = 0.0;
				try {
					u = UppDIN0848Implant.uppCWMorse(frequency);
				} catch (ErrorNoSafetyValueDefined err) {
				}
				if (u > 0.0 && u < upp)
					upp = u;
				u = 0.0;
				try {
					u = UppDIN0848Implant.uppAM(frequency);
				} catch (ErrorNoSafetyValueDefined err) {
				}
				if (u > 0.0 && u < upp)
					upp = u;
				u = 0.0;
				try {
					u = UppDIN0848Implant.uppGSM(frequency);
				} catch (ErrorNoSafetyValueDefined err) {
				}
				if (u > 0.0 && u < upp)
					upp = u;
				u = 0.0;
				try {
					u = UppDIN0848Implant.uppGSMDTX(frequency);
				} catch (ErrorNoSafetyValueDefined err) {
				}
				if (u > 0.0 && u < upp)
					upp = u;
				u = 0.0;
				try {
					u = UppDIN0848Implant.uppFM(frequency);
				} catch (ErrorNoSafetyValueDefined err) {
				}
				if (u > 0.0 && u < upp)
					upp = u;
				u = 0.0;
				try {
					u = UppDIN0848Implant.uppSSB(frequency);
				} catch (ErrorNoSafetyValueDefined err) {
				}
				if (u > 0.0 && u < upp)
					upp = u;
				u = 0.0;
				try {
					u = UppDIN0848Implant.uppTV(frequency);
				} catch (ErrorNoSafetyValueDefined err) {
				}
				if (u > 0.0 && u < upp)
					upp = u;

				if (Double.isInfinite(upp))
					upp = 0.0;
			}
				break;

			default:
				assert (false); // forgotten some case in enum above
			}
	}

	public double getMaxE() {
		return maxE;
	}

	public double getMaxH() {
		return maxH;
	}

	/**
	 * The conditions accumulate with +=, so several sources can be summed into one Exhaustion;
	 * cond1 and cond2 add plain ratios, cond3 and cond4 squared ones. At 5 MHz, cond1 gets |E|/87,
	 * cond2 |H|/5, cond3 (E/maxE)^2 and cond4 (H/maxH)^2.
	 */
	public double checkLimitPers(double E, double H, Calculate.Exhaustion exh) {
		// n is a norm value (1: at limit, <1: within limit, >1: out of limit)
		double n = Math.max(E / maxE, H / maxH);
		// look for the low-frequency conditions
		if (frequency <= 1.0E6)
			exh.cond1 += Math.abs(E / maxE);
		else if (frequency <= 10.0E6)
			exh.cond1 += Math.abs(E / conda);
		if (frequency <= 0.15E6)
			exh.cond2 += Math.abs(H / maxH);
		else if (frequency <= 10.0E6)
			exh.cond2 += Math.abs(H / condb);
		// Below 0.1 MHz only cond1 and cond2 grow; above 300 GHz none of the four change.
		if (frequency >= 0.1E6) {
			if (frequency <= 1.0E6) {
				double s = Math.abs(E / condc);
				exh.cond3 += s * s;
			} else if (frequency <= 300.0E9) {
				double s = Math.abs(E / maxE);
				exh.cond3 += s * s;
			}
			if (frequency <= 0.15E6) {
				double s = Math.abs(H / condd);
				exh.cond4 += s * s;
			} else if (frequency <= 300.0E9) {
				double s = Math.abs(H / maxH);
				exh.cond4 += s * s;
			}
		}
		return n;
	}
	
	/**
	 * Returns 0 when upp is 0.0 or the DIN 0848 table throws for this frequency, otherwise the
	 * table's result.
	 */
	public double checkLimitImpl(double E, double H, Calculate.Exhaustion exh) {
		double n=0;
		if (upp > 0.0) {
			// limits for implants by DIN VDE 0848
			try {
				n = SafetyValuesDIN0848Impl.checkLimit(frequency, upp, E, H);
			} catch (ErrorNoSafetyValueDefined err) {
			}
		}		
		return n;
	}
	
	
}
