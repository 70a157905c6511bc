/*
 * Deferred action that, when executed, reports its activity to the tracker's owner through
 * onActivityState, passing false and whether the activity is changing configurations.
 */
package com.appsee;

import android.app.Activity;

class ActivityTask implements Action2 {
    private final Activity activity;
    ActivityLifecycleTracker manager;

    ActivityTask(ActivityLifecycleTracker activityLifecycleTracker, Activity activity) {
        this.manager = activityLifecycleTracker;
        this.activity = activity;
    }

    @Override
    public void execute() throws Exception {
        this.manager.owner.onActivityState(this.activity, false, this.activity.isChangingConfigurations());
    }
}
