package com.calralix.homepage2.jyube.hanabi;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test shadow: gives the SurfaceView's holder what a device gives it, a canvas over a bitmap the
 * size of the display, and keeps the last frame that was posted.
 */
@Implements(SurfaceView.class)
public class ShadowDrawingSurfaceView extends ShadowSurfaceView {

	static volatile Frame lastFrame;
	static volatile int frames;

	@RealObject
	private SurfaceView surfaceView;
	private Bitmap bitmap;

	private final SurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			if (bitmap == null) {
				DisplayMetrics metrics = surfaceView.getResources().getDisplayMetrics();
				bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
			}
			return new Frame(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			lastFrame = (Frame) canvas;
			frames++;
		}
	};

	@Override
	@Implementation
	protected SurfaceHolder getHolder() {
		return holder;
	}

	/** One frame's canvas, with its fills and transforms in order; the legacy shadow records its circles. */
	static class Frame extends Canvas {
		final List<String> calls = new ArrayList<String>();

		Frame(Bitmap bitmap) {
			super(bitmap);
		}

		@Override
		public void drawColor(int color) {
			calls.add("color " + color);
			super.drawColor(color);
		}

		@Override
		public void translate(float dx, float dy) {
			calls.add("translate " + dx + " " + dy);
			super.translate(dx, dy);
		}

		@Override
		public void scale(float sx, float sy) {
			calls.add("scale " + sx + " " + sy);
			super.scale(sx, sy);
		}
	}

	/** Waits for what the loop thread does, against a deadline of seconds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(5);
		}
	}

	static void awaitFrames(int count) throws InterruptedException {
		int target = frames + count;
		await(() -> frames >= target);
	}
}
