/*
 * Turns a step count into a playback-rate multiplier from a twelve-entry ratio table; MainView
 * uses it as the pitch when a burst sound plays.
 */
package com.calralix.homepage2.jyube.hanabi;

public class Effect {
	
	// music scale
	private final static float[] scales =
		{		    
			1.0f,
			16f / 15f,
		    9f / 8f,
		    6f / 5f,
		    5f / 4f,
		    4f / 3f,
		    7f / 5f,
		    3f / 2f,
		    8f / 5f,
		    5f / 3f,
		    16f / 9f,
		    15f / 8f
	     };
			
	/**
	 * The remainder picks the table entry and the quotient scales it, e.g. distance 14 gives index
	 * 2 and quotient 1, so 9/8 * 2 = 2.25; below 12 the entry is returned unchanged.
	 */
	public static float getRate(int distance){
		int octave = distance % scales.length;
		int octaveRate = distance / scales.length;
		float val = scales[octave];
		if(octaveRate > 0){
			val = val * (octaveRate + 1);
		}else if(octaveRate < 0){
			val = val / (octaveRate + 1);
		}
		return val;
	}
}
