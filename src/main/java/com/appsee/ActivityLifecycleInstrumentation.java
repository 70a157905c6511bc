/*
 * Wraps the platform Instrumentation so that each activity lifecycle callback first hands a task
 * to ThreadUtils.runInline and then goes on with the normal platform call. Resume runs a launch
 * task, stop and destroy share a stop task through notifyActivity, and pause runs a frame stopper;
 * each task receives this object.
 */
package com.appsee;

import android.app.Activity;
import android.app.Instrumentation;

class ActivityLifecycleInstrumentation extends Instrumentation
{
    final ScreenStateMonitor tracker;


    ActivityLifecycleInstrumentation(ScreenStateMonitor tracker)
    {
        this.tracker = tracker;
    }

    @Override
    public void callActivityOnResume(Activity activity)
    {
        ThreadUtils.runInline(new ActivityLaunchTask(this, activity));
        // The task is handed over before the superclass call, which is the call that delivers
        // onResume to the activity.
        super.callActivityOnResume(activity);
    }

    private void notifyActivity(Activity activity)
    {
        ThreadUtils.runInline(new ActivityStopTask(this, activity));
    }

    @Override
    public void callActivityOnDestroy(Activity activity)
    {
        this.notifyActivity(activity);
        super.callActivityOnDestroy(activity);
    }

    @Override
    public void callActivityOnStop(Activity activity)
    {
        this.notifyActivity(activity);
        super.callActivityOnStop(activity);
    }

    @Override
    public void callActivityOnPause(Activity activity)
    {
        ThreadUtils.runInline(new FrameStopper(this));
        super.callActivityOnPause(activity);
    }
}
