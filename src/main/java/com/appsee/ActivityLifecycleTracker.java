/*
 * Forwards three Android activity lifecycle callbacks to one ScreenStateMonitor, each wrapped in
 * ThreadUtils.runInline; created, started, save-state and destroyed are ignored.
 */
package com.appsee;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

// Tells the ScreenStateMonitor which activity shows: resumed shows, paused waits for the next one, stopped hides.
class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    final ScreenStateMonitor owner;

    ActivityLifecycleTracker(ScreenStateMonitor owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        // Passes true so the monitor takes this activity as the one now showing.
        ThreadUtils.runInline(() -> owner.onActivityState(activity, true));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // A pause carries no activity for the monitor: it only hears onScreenOn, and the next
        // resume says which activity follows.
        ThreadUtils.runInline(owner::onScreenOn);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // A stop goes through an ActivityTask built with this tracker rather than calling the
        // monitor directly.
        ThreadUtils.runInline(new ActivityTask(this, activity));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
