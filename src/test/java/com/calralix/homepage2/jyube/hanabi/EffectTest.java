/*
 * Checks that Effect.getRate gives each distance from 0 to 11 exactly its ratio in the table.
 */
package com.calralix.homepage2.jyube.hanabi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EffectTest {

	@Test
	public void rateFollowsTheMusicScaleAndDoublesAnOctaveUp() {
		float[] scale = {1f, 16f / 15f, 9f / 8f, 6f / 5f, 5f / 4f, 4f / 3f, 7f / 5f, 3f / 2f, 8f / 5f, 5f / 3f, 16f / 9f, 15f / 8f};
		for (int distance = 0; distance < scale.length; distance++) {
			assertEquals(scale[distance], Effect.getRate(distance), 0);
		}
		// Distance 14 is 12 + 2, so it is one octave above 9/8: 2 × 9/8 = 2.25.
		assertEquals(2.25f, Effect.getRate(14), 0);
	}
}
