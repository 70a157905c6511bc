/*
 * Deferred action that, when executed, reports its activity to the host's tracker through
 * onActivityState with the flag set to true.
 */
package com.appsee;

import android.app.Activity;

class ActivityLaunchTask implements Action2
{
	final ActivityLifecycleInstrumentation host;
	final Activity activity;

	@Override
	public void execute() throws Exception {
		host.tracker.onActivityState(activity, true);
	}
	
	ActivityLaunchTask(ActivityLifecycleInstrumentation host, Activity activity) {
		this.host = host;
		this.activity = activity;
		}

}
