/*
 * Unit checks of the rules beneath drawing: how a FireBall moves, shrinks and is lost, when a
 * Hanabi bursts, and how Screen fits a surface and maps touches back. Plain canvases over small
 * bitmaps are used, and their shadows record circles.
 */
package com.calralix.homepage2.jyube.hanabi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

/** The rules beneath drawing and launch: FireBall, Hanabi and Screen. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void fireBallMovesThenDecaysAndIsLostOnceStoppedOrShrunk() {
		FireBall ball = new FireBall();
		ball.setPosition(100, 100);
		ball.setRadius(10);
		// A speed of 10 at 90 degrees is a velocity of (0, 10), hence y 110 after one update.
		ball.setVecter(10, 90);
		ball.setDecay(0.1f);
		// The bitmap size does not matter, because the shadow records circles even outside its
		// bounds.
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		ball.update();
		ball.draw(canvas);
		ShadowCanvas drawn = Shadow.extract(canvas);
		// it moves with the old velocity, then slows and shrinks
		assertEquals(100, drawn.getDrawnCircle(0).centerX, 0.001);
		assertEquals(110, drawn.getDrawnCircle(0).centerY, 0.001);
		assertEquals(9, drawn.getDrawnCircle(0).radius, 0.001);

		// A speed or radius of 0.011 falls far enough after one decayed update to make the ball
		// lost, though a new ball is not lost.
		assertLostAfterOneUpdate(10, 0.011f); // stops
		assertLostAfterOneUpdate(0.011f, 10); // shrinks away
	}

	private static void assertLostAfterOneUpdate(float radius, float speed) {
		FireBall ball = new FireBall();
		ball.setRadius(radius);
		ball.setVecter(speed, 0);
		ball.setDecay(0.1f);
		assertFalse(ball.isLost());
		ball.update();
		assertTrue(ball.isLost());
	}

	@Test
	public void hanabiBurstsOnItsNinthOrTenthUpdate() {
		boolean[] seen = new boolean[11];
		// Burst timing varies, so a hundred runs check that both nine and ten updates occur;
		// updates counts the call that returned true.
		for (int i = 0; i < 100; i++) {
			Hanabi hanabi = new Hanabi(0, 0, 10, 0);
			int updates = 1;
			while (!hanabi.update()) {
				updates++;
			}
			assertTrue(updates == 9 || updates == 10);
			seen[updates] = true;
		}
		assertTrue(seen[9] && seen[10]);
	}

	@Test
	public void portraitSurfaceFitsTheWidthAndTouchesMapBackHalfOpen() {
		// For a 683x1000 surface, width fits at scale 0.5, leaving content 768 × 0.5 = 384 tall,
		// so the offset is (1000 − 384) / 2 = 308.
		Screen.Info info = Screen.getInfo(new Canvas(Bitmap.createBitmap(683, 1000, Bitmap.Config.ARGB_8888)));
		assertEquals(0.5f, info.getScale(), 0);
		assertEquals(0, info.getOffsetX(), 0);
		assertEquals(308, info.getOffsetY(), 0);

		// getScreenPosition takes no Info, so it relies on the last getInfo: (341.5 − 0) / 0.5 =
		// 683 and (500 − 308) / 0.5 = 384.
		Screen.Position position = Screen.getScreenPosition(341.5f, 500);
		assertEquals(683, position.getX(), 0.001);
		assertEquals(384, position.getY(), 0.001);

		// The bounds are half-open: 0 is inside, while WIDTH and HEIGHT are outside.
		assertTrue(Screen.in(0, 0));
		assertTrue(Screen.in(1365.9f, 767.9f));
		assertFalse(Screen.in(Screen.WIDTH, 0));
		assertFalse(Screen.in(0, Screen.HEIGHT));
	}
}
