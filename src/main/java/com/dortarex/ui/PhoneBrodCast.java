/*
 * On any broadcast it receives, it clears the result data passed to later ordered receivers and
 * starts SplashActivity. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from outside an
 * activity context.
 */
package com.dortarex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortarex.ui.activities.SplashActivity;

public class PhoneBrodCast extends BroadcastReceiver {
	Context context;

	public void onReceive(Context _context, Intent _intent) {
		context = _context;
		setResultData(null);
		Intent in = new Intent(_context, SplashActivity.class);
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(in);
	}

}
