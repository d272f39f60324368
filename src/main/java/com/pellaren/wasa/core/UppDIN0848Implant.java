/*
 * Maps a frequency to a value from piecewise curves, with one static method per signal type. Each
 * band is either a constant or a power law scaled to the band's lower or upper edge. The bands are
 * checked in order as half-open ranges, with an inclusive top for the last one. A frequency
 * outside every band, NaN included, throws ErrorNoSafetyValueDefined naming the signal type. The
 * methods share no state.
 */
package com.pellaren.wasa.core;

class UppDIN0848Implant {

	/* Ref: DIN0848
	 *  Only the RF signals below are covered here.
	 */
	
	public static double uppCW(double frequ) throws ErrorNoSafetyValueDefined
	{
		// These are exact double comparisons, so only these precise values match. A frequency that
		// is close but not bit-identical throws.
		if (frequ == 16.666666666666668) return 0.0018;
		if (frequ == 50.0) return 0.0011;
		throw new ErrorNoSafetyValueDefined("DIN0848 CW");
	}
	
	public static double uppAM(double frequ)  throws ErrorNoSafetyValueDefined
	{
		if (frequ >= 30e3 && frequ < 630e3)  return 0.059;
		// The power laws join the constants at the band edges. For example, 700e3 gives 0.059 *
		// (700/630)^1.29 ≈ 0.0676, and 790e3 would give about 0.079, which is the next band's
		// constant.
		if (frequ >= 630e3 && frequ < 790e3) return 0.059*Math.pow(frequ/630e3, 1.29);
		if (frequ >= 790e3 && frequ < 1e6)   return 0.079;
		if (frequ >= 1e6 && frequ < 1.3e6)   return 0.079*Math.pow(frequ/1e6, 1.084);
		if (frequ >= 1.3e6 && frequ < 1.7e6) return 0.105;
		if (frequ >= 1.7e6 && frequ < 7e6)   return 0.105 * Math.pow(frequ/1.7e6, 1.51);
		if (frequ >= 7e6 && frequ < 22e6)    return 0.89;
		if (frequ >= 22e6 && frequ < 79e6)   return 0.89 * Math.pow(22e6/frequ, 1.71);
		if (frequ >= 79e6 && frequ <= 100e6) return 0.10; 
		
		throw new ErrorNoSafetyValueDefined("DIN0848 AM modulation");
	}
	
	public static double uppTV(double frequ) throws ErrorNoSafetyValueDefined
	{
		if (frequ >= 79e6 && frequ < 144e6)  return 0.13 * Math.pow(frequ/79e6, 0.6);
		if (frequ >= 144e6 && frequ < 172e6) return 0.186 * Math.pow(frequ/144e6, 4.4);
		// This band repeats the previous band's formula, so 144e6 to 200e6 follows a single curve.
		// At 200e6 it reaches 0.186 * (200/144)^4.4 ≈ 0.789, the next band's starting value.
		if (frequ >= 172e6 && frequ < 200e6) return 0.186 * Math.pow(frequ/144e6, 4.4);
		if (frequ >= 200e6 && frequ < 240e6) return 0.789 * Math.pow(200e6/frequ, 4.7);
		if (frequ >= 240e6 && frequ < 500e6) return 0.335;
		if (frequ >= 500e6 && frequ < 600e6) return 0.335 * Math.pow(500e6/frequ, 3.8);
		if (frequ >= 600e6 && frequ <= 1100e6) return 0.168 * Math.pow(frequ/600e6, 0.6);
		throw new ErrorNoSafetyValueDefined("DIN0848 TV modulation");
	}
	
	public static double uppGSM(double frequ) throws ErrorNoSafetyValueDefined
	{
		if (frequ >= 850e6 && frequ < 1200e6)   return 0.358;
		// At 1800e6 this gives 0.358 * 1.5^5.7 ≈ 3.61, which is the constant of the next band.
		if (frequ >= 1200e6 && frequ < 1800e6)  return 0.358 * Math.pow( frequ/1200e6, 5.7 );
		if (frequ >= 1800e6 && frequ <  2000e6) return 3.61;
		if (frequ >= 2000e6 && frequ <= 2500e6) return 3.61 * Math.pow(2000e6/frequ, 3);
		
		throw new ErrorNoSafetyValueDefined("DIN0848 GSM modulation");
	}
	
	public static double uppGSMDTX(double frequ) throws ErrorNoSafetyValueDefined
	{
		if (frequ >= 850e6 &&  frequ <= 1000e6)   return 0.299;
		
		throw new ErrorNoSafetyValueDefined("DIN0848 GSM-DTX modulation");
	}
	
	
	public static double uppFM(double frequ) throws ErrorNoSafetyValueDefined
	{
		if (frequ >= 29e6 && frequ < 88e6)  return 7.1 * Math.pow(29e6/frequ, 0.052);
		if (frequ >= 88e6 && frequ < 108e6) return 6.7;
		if (frequ >= 108e6 && frequ <=146e6) return 6.7 * Math.pow(108e6/frequ, 0.97);
		
		throw new ErrorNoSafetyValueDefined("DIN0848 FM modulation");
	}
	
	public static double uppCWMorse(double frequ) throws ErrorNoSafetyValueDefined
	{
		if (frequ >= 1.85e6 && frequ < 14e6)    return 0.3 * Math.pow(frequ/1.85e6, 0.94);
		if (frequ >= 14e6 && frequ <= 29e6)  return 2.0 * Math.pow(14e6/frequ, 0.95);
		
		throw new ErrorNoSafetyValueDefined("DIN0848 CW Morse modulation");
	}

	public static double uppSSB(double frequ) throws ErrorNoSafetyValueDefined
	{
		if (frequ >= 1.85e6 && frequ < 3.65e6)   return 0.4 * Math.pow(frequ/1.85e6, 1.19);
		if (frequ >= 3.65e6 && frequ < 14e6)     return 0.9 * Math.pow(frequ/3.65e6, 0.66);
		if (frequ >= 14e6 && frequ < 18e6)       return 2.2;
		if (frequ >= 18e6 && frequ < 25e6)       return 2.2 * Math.pow(18e6/frequ, 1.6);
		if (frequ >= 25e6 && frequ <= 29e6)      return 1.3;
		
		// This is a separate band, so frequencies between 29e6 and 144e6, or above 145e6, fall
		// through to the exception.
		if (frequ >= 144e6 && frequ <= 145e6)    return 0.8;
		
		throw new ErrorNoSafetyValueDefined("DIN0848 SSB modulation");
	}
}
