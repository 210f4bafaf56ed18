/*
 * Models one particle. Setters fix its position, radius, velocity, decay and colour, then update
 * is called once per frame to move it and shrink its speed and radius by the decay factor. draw
 * paints it as a filled circle until isLost reports it spent.
 */
package com.calralix.homepage2.jyube.hanabi;

import android.graphics.Canvas;
import android.graphics.Paint;

public class FireBall {

	private float x = 0.0f;
	private float y = 0.0f;
	private float radius = 1.0f;
	private float dx = 0.0f;
	private float dy = 0.0f;
	private float decay = 0.0f;
	private Paint color = new Paint();
	
	public FireBall(){
	}
	
	public void setPosition(float x, float y){
		this.x = x;
		this.y = y;
	}
	public void setRadius(float radius){
		this.radius = radius;
	}
	/**
	 * Angle is in degrees and d is the speed split into x and y parts, e.g. d 10 at 90 degrees
	 * gives dx about 0 and dy 10.
	 */
	public void setVecter(float d, float angle){
		double rad = angle * Math.PI / 180.0;
		this.dx = (float)(d * Math.cos(rad));
		this.dy = (float)(d * Math.sin(rad));
	}
	public void addVecter(float dx, float dy){
		this.dx += dx;
		this.dy += dy;
	}
	public float getDecay() {
		return decay;
	}
	public void setDecay(float decay) {
		this.decay = decay;
	}
	public void setColor(int a, int r, int g, int b){
		Paint tmp = new Paint();
		tmp.setARGB(a, r, g, b);
		tmp.setStyle(Paint.Style.FILL);		
		this.color = tmp;
	}
	
	public void update(){
		x += dx;
		y += dy;
		// Decay 0.1 keeps 90% per frame, so a radius 10 ball is about 3.5 after ten updates.
		dx *= (1f - decay);
		dy *= (1f - decay);
		radius *= (1f - decay);
	}
	
	public void draw(Canvas canvas){
		canvas.drawCircle(x, y, radius, color);
	}
	
	// stopped moving or shrunk away
	public boolean isLost(){
		return ((-0.01 <= dx) && (dx <= 0.01))
				&& ((-0.01 <= dy) && (dy <= 0.01))
			|| (radius <= 0.01);
	}
}
