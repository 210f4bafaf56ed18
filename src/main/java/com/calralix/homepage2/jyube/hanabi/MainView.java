/*
 * Runs the fireworks. A background thread loops about every 33 ms, updating rockets and particles
 * unless paused, then drawing them. Touch down records a start point per pointer in virtual-screen
 * coordinates, and touch up launches a Hanabi from it with half the drag as velocity. When a fuse
 * runs out on screen, update spawns a ring of red FireBalls and plays a sound panned and pitched
 * by x; until then each frame leaves a white trail particle. Touch handling and the loop run on
 * different threads, so both lock hanabis.
 */
package com.calralix.homepage2.jyube.hanabi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MainView extends SurfaceView implements Runnable {

	/**
	 * An index into sounds, not a SoundPool id.
	 */
	public final static int SOUND_ID_DONE = 0;
	public final static int SOUND_MAX = 6;
	
	/**
	 * Volatile so the loop thread sees changes made on the UI thread by terminate and setPause.
	 */
	private volatile boolean terminated = false;
	private volatile boolean paused = false;
	
	//fireball
	private List<FireBall> balls = new ArrayList<FireBall>();
	
	//touch
	private Map<Integer, Screen.Position> touchs = Collections.synchronizedMap(new HashMap<Integer, Screen.Position>());
	
	//hanabi
	private List<Hanabi> hanabis = new ArrayList<Hanabi>();
	
	//SE
	private SoundPool sound = new SoundPool(SOUND_MAX, AudioManager.STREAM_MUSIC, 0);
	
	//sound
	private List<Integer> sounds = new ArrayList<Integer>();
	
	@SuppressLint("UseSparseArrays")
	public MainView(Context context) {
		super(context);
		
		// load is asynchronous, so a burst before loading finishes may play nothing.
		sounds.add(sound.load(context, R.raw.done01, 1));
	}

	//Loop
	public void run() {
		while (!this.terminated) {
			try {
				// While paused, frames are still drawn but nothing moves.
				if (!this.paused) {
					this.update();
				}
				this.draw();

				Thread.sleep(33);
			} catch (Exception e) {
				Log.e(e.getMessage(), Log.getStackTraceString(e));
				// Any exception ends the loop and falls through to the same cleanup as terminate.
				break;
			}
		}
		sound.release();
		// The cast needs the view to be built with a MainActivity context, as MainActivity does.
		MainActivity a = (MainActivity)getContext();
		a.finish();
	}
	
	public void terminate() {
		this.terminated = true;
	}
	
	public void setPause(boolean paused) {
		this.paused = paused;
	}
	
	private void update() {
		//hanabis
		synchronized(this.hanabis) {
			Iterator<Hanabi> ite = this.hanabis.iterator();
			while (ite.hasNext()) {
				Hanabi h = ite.next();
				if(h.update()){
					// burst only inside the screen
					if(Screen.in(h.getX(),h.getY())){
						// FULL_CIRCLE 360 with step 20 gives 18 balls, at 0, 20, ..., 340 degrees.
						for(int i = 0; i < Screen.FULL_CIRCLE; i+= 20){
							FireBall fb = new FireBall();
					        fb.setColor(255,255,0,0);//red
					        fb.setPosition(h.getX(),h.getY());
					        fb.setRadius(10);
					        fb.setVecter(10,i);
					        // Adding the rocket's remaining velocity carries the whole ring along
					        // its path.
					        fb.addVecter(h.getDx(), h.getDy());
					        fb.setDecay(0.1f);
					        this.balls.add(fb);
						}
						//sound: pan and pitch follow the horizontal position
						float rate = h.getX() / Screen.WIDTH;
						sound.play(sounds.get(SOUND_ID_DONE), 1 - rate, rate, 1, 0, Effect.getRate((int)(12 * rate)));
					}
					ite.remove();
				}else{
					// trail
					FireBall fb = new FireBall();
			        fb.setColor(255,240,240,200);//white
			        fb.setPosition(h.getX(),h.getY());
			        fb.setRadius(3);
			        fb.addVecter(h.getDx() / 2, h.getDy() / 2);
			        fb.setDecay(0.4f);
			        this.balls.add(fb);
				}				
			}
		}
		//fireball
		Iterator<FireBall> ite = this.balls.iterator();
		while (ite.hasNext()) {
			FireBall b = ite.next();
			b.update();
			if(b.isLost()){
				ite.remove();								
			}
		}		
	}

	private void draw() {
		// lockCanvas returns null while the surface isn't ready, and the frame is skipped.
		Canvas canvas = getHolder().lockCanvas();
		if (canvas != null) {
			try {
				canvas.drawColor(Color.WHITE);

				// getInfo also stores the mapping that touches are converted with, so touches
				// before the first drawn frame get null and are ignored.
				Screen.Info info = Screen.getInfo(canvas);
				canvas.translate(info.getOffsetX(), info.getOffsetY());
				canvas.scale(info.getScale(), info.getScale());
				// Translate then scale maps virtual coordinates into the centred area, and the
				// clip keeps drawing inside it, leaving white bars outside.
				canvas.clipRect(0, 0, Screen.WIDTH, Screen.HEIGHT);
				canvas.drawColor(Color.BLACK);

				//Hanabi
				synchronized(this.hanabis) {
					Iterator<Hanabi> ite = this.hanabis.iterator();
					while (ite.hasNext()) {
						Hanabi h = ite.next();
						h.draw(canvas);
					}
				}
				synchronized (this.balls) {
					Iterator<FireBall> ite = this.balls.iterator();
					while (ite.hasNext()) {
						FireBall b = ite.next();
						b.draw(canvas);
					}
				}
			} finally {
				// In finally so the canvas is always posted and unlocked, even if drawing throws.
				getHolder().unlockCanvasAndPost(canvas);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		//event
		int action = MotionEventCompat.getActionMasked(event);
		int index = MotionEventCompat.getActionIndex(event);
		int id = MotionEventCompat.getPointerId(event, index);
		float x = MotionEventCompat.getX(event, index);
		float y = MotionEventCompat.getY(event, index);
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN: {
			Screen.Position pos = Screen.getScreenPosition(x, y);
			if(pos != null && Screen.in(pos.getX(), pos.getY())){
				//start
				this.touchs.put(id, pos);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP: {
			synchronized(this.hanabis){
				//end
				Screen.Position pos = Screen.getScreenPosition(x, y);
				// A pointer that went down off screen has no entry, so its release launches
				// nothing.
				Screen.Position trg = this.touchs.get(id);
				if(pos != null && trg != null){
					// e.g. dragging 200 up gives dy -100; with damping 0.8 the rocket travels
					// about 430 to 450 over its 9 or 10 frames.
					float dx = (pos.getX() - trg.getX()) / 2.0f;
					float dy = (pos.getY() - trg.getY()) / 2.0f;			
					// launch from the start point toward the release point
					this.hanabis.add(new Hanabi(trg.getX(), trg.getY(), dx, dy));
					//delete touch
					this.touchs.remove(id);
				}
			}
			break;
		}
		default: {
			break;
		}
		}
		// Returning true keeps the later pointer and up events coming to this view.
		return true;
	}
	
	@Override
	public void onWindowFocusChanged(boolean isWindowFocus){
		// Losing window focus stops movement while drawing continues.
		this.setPause(!isWindowFocus);
		super.onWindowFocusChanged(isWindowFocus);
	}
}
