/*
 * Shows MainView in a full-screen window with no title and runs that view's frame loop on its own
 * thread; on destroy it asks the loop to stop.
 */
package com.calralix.homepage2.jyube.hanabi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public class MainActivity extends Activity {
	
	private Thread mainThread;
	private MainView mainView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mainView = new MainView(this);
		setContentView(mainView);
		
		mainThread = new Thread(mainView);
		mainThread.start();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// terminate only sets a flag; the loop exits after its current frame, then releases the
		// sounds and calls finish.
		mainView.terminate();
	}

}
