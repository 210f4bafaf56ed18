package com.calralix.homepage2.jyube.hanabi;

import android.graphics.Canvas;

public final class Screen {
	public final static int WIDTH = 1366;
	public final static int HEIGHT = 768;
	public final static int FULL_CIRCLE = 360;
	private static Screen.Info info = null;

	// fits the virtual screen into the canvas, centred
	public static Screen.Info getInfo(Canvas canvas) {
		int cW = canvas.getWidth();
		int cH = canvas.getHeight();
		float scale = 0;
		float offsetX = 0, offsetY = 0;
		// A canvas at least as wide as the virtual screen's aspect fits the virtual height and a
		// narrower one fits the width. For example, 2560x1080 gives scale 1.40625 and offsetX about 319.5.
		if (cW * HEIGHT >= cH * WIDTH) {
			scale = (float) cH / HEIGHT;
		} else {
			scale = (float) cW / WIDTH;
		}
		offsetX = (cW - (WIDTH * scale)) / 2;
		offsetY = (cH - (HEIGHT * scale)) / 2;
		// The result is cached so touch coordinates can be mapped back to virtual coordinates.
		Screen.info = new Screen.Info(scale, offsetX, offsetY);
		return info;
	}
	public static Screen.Info getInfo() {
		return info;
	}
	
	public static Screen.Position getScreenPosition(float x, float y){
		if(info != null){
			return new Screen.Position((x - info.offsetX) / info.scale, (y - info.offsetY) / info.scale);
		}else{
			return null;
		}
	}
	
	public static boolean in(float x,float y){
		// The bounds are half-open, so x == WIDTH and y == HEIGHT count as outside.
		return (0.0 <= x) && (x < WIDTH) && (0.0 <= y) && (y < HEIGHT);
	}

	public final static class Info {
		private float scale;
		private float offsetX;
		private float offsetY;

		public Info(float scale, float offsetX, float offsetY) {
			this.scale = scale;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
		}

		public float getScale() {
			return scale;
		}

		public float getOffsetX() {
			return offsetX;
		}

		public float getOffsetY() {
			return offsetY;
		}
	}
	
	public final static class Position {
		private float x;
		private float y;
		public Position(float x, float y){
			this.x = x;
			this.y = y;
		}
		public float getX(){
			return this.x;
		}
		public float getY(){
			return this.y;
		}
	}
}
