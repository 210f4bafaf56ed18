/*
 * Models a rocket launched from a touch. Each update moves it by its velocity, damps that velocity
 * and counts down a fuse of 9 or 10 frames, after which MainView bursts or drops it.
 */
package com.calralix.homepage2.jyube.hanabi;

import android.graphics.Canvas;
import android.graphics.Paint;

public class Hanabi {

	public float DAMPING = 0.8f;
	
	private float x;
	private float y;
	private float dx;
	private float dy;
	private int count;
	private float radius;
	private Paint color;
	
	public Hanabi(float x, float y, float dx, float dy){
		this.x = x;
		this.y = y;
		this.dx = dx;
		this.dy = dy;
		// Math.random() * 2 truncates to 0 or 1, so the fuse lasts 9 or 10 updates.
		this.count = (int)(Math.random() * 2) + 9;
		this.radius = 2.0f;
		
		Paint tmp = new Paint();
		tmp.setARGB(255, 255, 255, 250);
		tmp.setStyle(Paint.Style.FILL);		
		
		this.color = tmp;
	}
	public float getX() {
		return this.x;
	}
	public float getY() {
		return this.y;
	}
	public float getDx() {
		return dx;
	}
	public float getDy() {
		return dy;
	}
	// returns true when the rocket should burst
	public boolean update(){
		x += dx;
		y += dy;
		// This shrinks velocity by 0.8 each frame; nothing pulls the rocket downward.
		dx *= DAMPING;
		dy *= DAMPING;
		// Pre-decrement means a fuse of 9 returns true on the ninth call, not the tenth.
		return (--count) <= 0;
	}
	
	public void draw(Canvas canvas){
		canvas.drawCircle(x,y,radius, color);
	}
}
