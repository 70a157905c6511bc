/*
 * Reports a stopped activity to the host's tracker as no longer shown, passing
 * isChangingConfigurations, which is true when the activity is only being recreated, for example
 * on rotation.
 */
package com.appsee;

import android.app.Activity;

class ActivityStopTask implements Action2 {
    final ActivityLifecycleInstrumentation host;
    final Activity activity;

    ActivityStopTask(ActivityLifecycleInstrumentation host, Activity activity) {
        this.host = host;
        this.activity = activity;
    }

    @Override
    public void execute() throws Exception {
        host.tracker.onActivityState(activity, false, activity.isChangingConfigurations());
    }
}
