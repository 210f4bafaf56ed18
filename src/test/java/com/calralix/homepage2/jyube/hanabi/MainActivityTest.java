/*
 * Runs MainActivity under Robolectric with the drawing surface shadow. The first test checks the
 * package, the raw done01 sound, a full-screen untitled window whose content is a MainView, and
 * that frames keep being posted. The second test checks that destroying the activity ends its loop
 * thread and leaves the activity finishing.
 */
package com.calralix.homepage2.jyube.hanabi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The shadow gives the SurfaceView a canvas over a bitmap and counts posted frames, which
 * awaitFrames waits on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDrawingSurfaceView.class)
public class MainActivityTest {

	@Test
	public void startsFullScreenWithoutTitleAndDrawsFrames() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		try {
			assertEquals("com.calralix.homepage2.jyube.hanabi", activity.getPackageName());
			assertEquals("done01", activity.getResources().getResourceEntryName(R.raw.done01));
			assertTrue(activity.getResources().openRawResource(R.raw.done01).available() > 0);

			Window window = activity.getWindow();
			assertTrue((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
			assertTrue(window.hasFeature(Window.FEATURE_NO_TITLE));
			ViewGroup content = activity.findViewById(android.R.id.content);
			assertTrue(content.getChildAt(0) instanceof MainView);

			// Three more posted frames show the draw loop running on its own thread; await fails
			// after ten seconds.
			ShadowDrawingSurfaceView.awaitFrames(3);
		} finally {
			// Tearing down in finally stops the loop thread even when an assertion above fails.
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void destroyEndsTheLoopWhichFinishesTheActivity() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// The loop thread is read from the private field before destroy, so it can still be joined
		// afterwards.
		Thread loop = ReflectionHelpers.getField(activity, "mainThread");
		// Waiting for a frame ensures the loop is running before it is told to stop.
		ShadowDrawingSurfaceView.awaitFrames(1);
		assertFalse(activity.isFinishing());

		controller.pause().stop().destroy();
		// The join is bounded, so the next line tells a hung loop apart from one that ended.
		loop.join(10000);
		assertFalse(loop.isAlive());
		// The test never calls finish itself.
		assertTrue(activity.isFinishing());
	}
}
