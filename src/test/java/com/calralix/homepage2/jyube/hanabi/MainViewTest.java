/*
 * Drives a MainView inside a live MainActivity on a 2560x1080 landscape surface by sending
 * synthetic touch events in surface coordinates. Results are read back from the shadow's last
 * posted frame (fills, transforms and circles) and from the SoundPool shadow's playbacks. Each
 * test waits on the loop thread through await or awaitFrames rather than stepping it. Setup waits
 * for one frame so the loop is running, and teardown waits for the activity to finish, because the
 * shadow's frame counter and last frame are static and shared by all tests.
 */
package com.calralix.homepage2.jyube.hanabi;

import static com.calralix.homepage2.jyube.hanabi.ShadowDrawingSurfaceView.await;
import static com.calralix.homepage2.jyube.hanabi.ShadowDrawingSurfaceView.awaitFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowCanvas.CirclePaintHistoryEvent;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drawing, launch, sound, several fingers and pause, on a 2560x1080 surface: the virtual screen is
 * scaled by 1080 / 768 and centred.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrawingSurfaceView.class, qualifiers = "w2560dp-h1080dp-land-mdpi")
public class MainViewTest {

	/**
	 * 1080 / 768 = 45/32, exact in float, so its string form matches the recorded "scale" call.
	 */
	private static final float SCALE = 1.40625f;
	/**
	 * Centres horizontally: half of the surface width left over after the virtual width is scaled;
	 * no vertical offset is needed because the height fills exactly.
	 */
	private static final float OFFSET_X = (2560 - Screen.WIDTH * SCALE) / 2;

	private ActivityController<MainActivity> controller;
	private MainView view;
	private ShadowSoundPool sound;

	@Before
	public void start() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		view = (MainView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		// The view's private SoundPool, reached by reflection; its shadow records each play call.
		sound = Shadow.extract((SoundPool) ReflectionHelpers.getField(view, "sound"));
		awaitFrames(1);
	}

	@After
	public void quit() throws Exception {
		controller.pause().stop().destroy();
		// Waiting here stops this test's loop from writing into the static frame state while the
		// next test runs.
		await(controller.get()::isFinishing);
	}

	@Test
	public void drawsWhiteSurfaceThenBlackVirtualScreenScaledAndCentredWithTheRocket() throws Exception {
		// A straight upward drag keeps the rocket at x 683, inside the virtual screen.
		drag(683, 600, 683, 400);
		ShadowDrawingSurfaceView.Frame[] frame = new ShadowDrawingSurfaceView.Frame[1];
		// The one-slot array keeps the exact frame the condition accepted, since lastFrame changes
		// under the loop thread.
		await(() -> !circles(frame[0] = ShadowDrawingSurfaceView.lastFrame).isEmpty());
		// Every fill and transform of the frame is listed in order, so an extra or reordered call
		// fails.
		assertEquals(Arrays.asList("color " + Color.WHITE, "translate " + OFFSET_X + " 0.0",
				"scale " + SCALE + " " + SCALE, "color " + Color.BLACK), frame[0].calls);
		// Circles are recorded with the values passed to drawCircle, before the canvas transform,
		// so they are virtual-screen coordinates.
		CirclePaintHistoryEvent rocket = circles(frame[0]).get(0);
		assertEquals(683, rocket.centerX, 0.01);
		assertEquals(2, rocket.radius, 0);
		assertEquals(Color.argb(255, 255, 255, 250), rocket.paint.getColor());
	}

	@Test
	public void dragLaunchesRocketWithHalfTheDragThatBurstsIntoEighteenRedBalls() throws Exception {
		// A 100 to the right drag gives the rocket a velocity of 50, half the drag.
		drag(300, 400, 400, 400);
		List<CirclePaintHistoryEvent> red = new ArrayList<CirclePaintHistoryEvent>();
		await(() -> {
			for (CirclePaintHistoryEvent c : circles()) {
				if (c.radius == 2) {
					// the rocket: from the down point, velocity 50 damped by 0.8 each frame
					double frames = Math.log(1 - (c.centerX - 300) / 250) / Math.log(0.8);
					// n must be whole, so the rocket sits only on these damped steps.
					assertEquals(Math.round(frames), frames, 0.01);
					assertEquals(400, c.centerY, 0.01);
				} else if (c.paint.getColor() == Color.RED) {
					red.add(c);
				}
			}
			// The rocket checks run on every polled frame until one shows balls.
			return !red.isEmpty();
		});
		// The first frame with red balls already holds all of them.
		assertEquals(18, red.size());
	}

	@Test
	public void touchInTheMarginOrBurstOffScreenGivesNoBallsNoSound() throws Exception {
		// Raw surface x 100 lies left of OFFSET_X, so the down point is in the margin and no
		// rocket is launched.
		touch(MotionEvent.ACTION_DOWN, new float[] {100, 500}); // in the left margin
		touch(MotionEvent.ACTION_UP, at(300, 400));
		awaitFrames(15);
		assertEquals(0, circles().size());

		// A 200 drag gives velocity 100, which heads toward 1300 + 100 / 0.2 = 1800, so the rocket
		// bursts off the virtual screen.
		drag(1300, 400, 1500, 400);
		boolean[] launched = {false};
		await(() -> {
			List<CirclePaintHistoryEvent> circles = circles();
			for (CirclePaintHistoryEvent c : circles) {
				assertFalse(c.paint.getColor() == Color.RED);
			}
			launched[0] |= !circles.isEmpty();
			// Done once the rocket has appeared and then vanished; no red appears in any polled
			// frame.
			return launched[0] && circles.isEmpty();
		});
		assertTrue(played().isEmpty());
	}

	@Test
	public void burstPlaysDoneSoundPannedAndPitchedByItsX() throws Exception {
		drag(1000, 600, 1000, 400);
		await(() -> !played().isEmpty());
		assertPlayed(played().get(0), 1000);
	}

	@Test
	public void eachPointerLaunchesItsOwnRocket() throws Exception {
		// The pointer index sits in the action's upper bits; this selects pointer 1.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// Two interleaved upward drags: finger 0 at x 300 and finger 1 at x 1000, each launched
		// from its own down point.
		touch(MotionEvent.ACTION_DOWN, at(300, 600));
		touch(MotionEvent.ACTION_POINTER_DOWN | second, at(300, 600), at(1000, 600));
		touch(MotionEvent.ACTION_POINTER_UP | second, at(300, 600), at(1000, 400));
		touch(MotionEvent.ACTION_UP, at(300, 400));
		await(() -> played().size() >= 2);
		List<Playback> played = played();
		assertEquals(2, played.size());
		// The two bursts can play in either order, so they are told apart by right volume, which
		// grows with x.
		boolean leftFirst = played.get(0).rightVolume < played.get(1).rightVolume;
		assertPlayed(played.get(leftFirst ? 0 : 1), 300);
		assertPlayed(played.get(leftFirst ? 1 : 0), 1000);
	}

	@Test
	public void focusLostStopsTheRocketWhileFramesGoOn() throws Exception {
		controller.windowFocusChanged(false);
		drag(683, 600, 683, 400);
		awaitFrames(20);
		assertTrue(played().isEmpty());
		List<CirclePaintHistoryEvent> circles = circles();
		// After twenty frames the only circle is the rocket, still at its launch y of 600.
		assertEquals(1, circles.size());
		assertEquals(600, circles.get(0).centerY, 0.01);

		controller.windowFocusChanged(true);
		await(() -> !played().isEmpty());
	}

	/** The burst sounds so far, read under the lock that the loop thread plays them in. */
	private List<Playback> played() {
		synchronized (ReflectionHelpers.<Object>getField(view, "hanabis")) {
			return sound.getResourcePlaybacks(R.raw.done01);
		}
	}

	private static void assertPlayed(Playback playback, float x) {
		// Pan and pitch follow x as a fraction of the width; at half width both volumes are 0.5,
		// and (int)(12 × 0.5) = 6 gives a pitch of 7/5.
		float rate = x / Screen.WIDTH;
		assertEquals(1 - rate, playback.leftVolume, 0.0001);
		assertEquals(rate, playback.rightVolume, 0.0001);
		assertEquals(Effect.getRate((int) (12 * rate)), playback.rate, 0.0001);
	}

	private static List<CirclePaintHistoryEvent> circles() {
		return circles(ShadowDrawingSurfaceView.lastFrame);
	}

	private static List<CirclePaintHistoryEvent> circles(ShadowDrawingSurfaceView.Frame frame) {
		// The legacy ShadowCanvas records each drawCircle call with its paint.
		ShadowCanvas canvas = Shadow.extract(frame);
		List<CirclePaintHistoryEvent> circles = new ArrayList<CirclePaintHistoryEvent>();
		for (int i = 0; i < canvas.getCirclePaintHistoryCount(); i++) {
			circles.add(canvas.getDrawnCircle(i));
		}
		return circles;
	}

	/** The surface point of a point of the virtual screen. */
	private static float[] at(float x, float y) {
		// Only x gets the centring offset; for example, y 400 maps to 400 × 1.40625 = 562.5.
		return new float[] {OFFSET_X + x * SCALE, y * SCALE};
	}

	/** A drag of one finger between two points of the virtual screen. */
	private void drag(float fromX, float fromY, float toX, float toY) {
		touch(MotionEvent.ACTION_DOWN, at(fromX, fromY));
		touch(MotionEvent.ACTION_UP, at(toX, toY));
	}

	/** Sends one event with a pointer of id i at points[i], in surface coordinates. */
	private void touch(int action, float[]... points) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		// obtain takes down time, event time, action, count, pointers, meta state, button state,
		// x/y precision 1, device, edge flags, source and flags; the event is dispatched on the
		// test thread.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
