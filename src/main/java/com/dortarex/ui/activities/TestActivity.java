/*
 * Test screen that shows the time and location extras from DogWalkService broadcasts in a TextView
 * while the screen is visible.
 */
package com.dortarex.ui.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortarex.R;
import com.dortarex.fw.service.DogWalkService;

public class TestActivity extends Activity{

	/**
	 * A single receiver instance is used, so the same object is registered in onStart and
	 * unregistered in onStop.
	 */
	DogWalkBroadCastReciever dogWalkBroadCastReciever = new DogWalkBroadCastReciever();
	
	 /**
	  * Uses the view's tag as an on/off flag: a null tag means stopped, and any value means
	  * started, with the label changed to match.
	  */
	 public void onStartStopClick(View view){
		 if(view.getTag() == null){
			view.setTag("bla");
			((Button)view).setText("Stop");
		 }else{
			 view.setTag(null);
			 ((Button)view).setText("Start");
		 }
	 }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Receives broadcasts only between onStart and onStop.
		DogWalkService.registerBroadcast(this, dogWalkBroadCastReciever);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		DogWalkService.unregisterReciever(this, dogWalkBroadCastReciever);
	}
	
	
	private class DogWalkBroadCastReciever extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to zero; for example, time 1000 with no location shows "1000
			// 0.0 0.0".
			final long time = intent.getLongExtra("TIME_EXTRA", 0L);
			final double lat = intent.getDoubleExtra("LAT_EXTRA",0.0D);
			final double lon = intent.getDoubleExtra("LON_EXTRA",0.0D);
			// The text update is posted to the UI thread before the TextView is changed.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					((TextView) findViewById(R.id.test)).setText(time + " " + lat + " " + lon);
				}
			});
		}
	}
}
