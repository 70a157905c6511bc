/*
 * Keeps one app-wide flag showing whether any screen is visible. The first get call needs a
 * context whose Application will receive the lifecycle callbacks. After that, only resume and
 * pause matter: pause schedules a delayed check on the main thread, resume cancels it, and the
 * check reports background only if no resume came in between. Listeners hear only changes of
 * state, not every resume or pause.
 */
package com.dortarex.fw.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dortarex.WoofApplication;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners when the whole app goes to the background or comes back. It follows every
 * activity through the Application's lifecycle callbacks; a pause not followed by a resume within
 * CHECK_DELAY means the app left the foreground.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static final long CHECK_DELAY = 500;
    private static Foreground instance;

    /**
     * The first get() comes from a screen being created, so the app starts in the foreground.
     */
    private boolean foreground = true;
    /**
     * True between a pause and the next resume. The delayed check reads it to see whether a resume
     * came in between.
     */
    private boolean paused = false;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener may add or clear listeners while being notified without a
     * ConcurrentModificationException.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private Runnable check;

    public static Foreground get() {
        return get(WoofApplication.getContext());
    }

    public static Foreground get(Context context) {
        if (instance == null) {
            // Registered with the application only once, so later get calls reuse the same
            // callbacks whatever context they pass.
            instance = new Foreground();
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void clearListeners() {
        listeners.clear();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        // Read before foreground is set, so listeners hear onBecameForeground only when coming
        // back from the background.
        boolean wasBackground = !foreground;
        foreground = true;
        if (check != null) {
            // Cancels the pending background check; removing a check that already ran does
            // nothing.
            handler.removeCallbacks(check);
        }
        if (wasBackground) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        if (check != null) {
            handler.removeCallbacks(check);
        }
        // Moving from one screen to the next resumes the new one before this runs.
        check = new Runnable() {
            @Override
            public void run() {
                if (foreground && paused) {
                    foreground = false;
                    for (Listener listener : listeners) {
                        listener.onBecameBackground();
                    }
                }
            }
        };
        // A resume within 500 ms removes the check before it runs, so short gaps between screens
        // are not reported as leaving.
        handler.postDelayed(check, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
