/*
 * Decides whether the app's screen counts as on or off and reports changes to a SessionListener
 * through onStart and onStop. It tracks activities in a map of weak references to their last
 * visibility. A visible activity turns the screen on, and no visible activity, when not
 * transitioning, turns it off. waitForScreenState blocks on waitLock for up to two seconds, and
 * onScreenChange with activate or onScreenOff wakes it. Three locks guard separate state:
 * stateLock for screenOff, activeLock for active, and the map's own monitor for activities.
 */
package com.appsee;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.PowerManager;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jcodec.CAVLCWriter;
import org.jcodec.HRDParameters;

class ScreenStateMonitor {
   private static ScreenStateMonitor instance;
   private static final int MAX_WAIT_MS = 2000;
   private Object stateLock;
   private SessionListener listener;
   private Object activeLock;
   private HashMap<WeakReference<Activity>,Boolean> activities;
   private boolean active;
   private Object waitLock;
   private boolean screenOff;
   private PowerManager powerManager;
   private ActivityLifecycleTracker lifecycleCallbacks;

   final void onActivityState(Activity activity, boolean visible, boolean transitioning) {
      AppseeLog.log(CAVLCWriter.I("") + activity.getClass().getName() + HRDParameters.I("") + visible, 1);
      // Weak references let finished activities be collected. Entries whose referent is gone are
      // pruned on this pass.
      synchronized(this.activities) {
         List<WeakReference<Activity>> stale = new ArrayList<>();
         boolean found = false;

         for(WeakReference<Activity> reference : this.activities.keySet()) {
            Activity tracked = reference.get();
            if(tracked != null) {
               if(tracked.equals(activity)) {
                  // put on a key that is already present only replaces its value, so it does not
                  // break the keySet iteration. Stale keys are removed in a second loop for the
                  // same reason.
                  this.activities.put(reference, visible);
                  found = true;
               } else if(visible) {
                  // When one activity becomes visible, every other live entry is marked not
                  // visible, so at most the newest visible activity stays true.
                  this.activities.put(reference, false);
               }
            } else {
               stale.add(reference);
            }
         }

         for(WeakReference<Activity> reference : stale) {
            this.activities.remove(reference);
         }

         if(!found) {
            this.activities.put(new WeakReference<>(activity), visible);
         }
      }

      // The activities lock is released before onScreenChange or onActivityChange takes stateLock.
      // That keeps the lock order used in onScreenOff, which takes stateLock first and then the
      // activities lock.
      if(visible) {
         this.onScreenChange(CAVLCWriter.I(""), true);
      } else {
         this.onActivityChange(transitioning);
      }
   }

   @TargetApi(14)
   public void registerLifecycle() {
      // Registers only on API 14 and above and only once, since the tracker is stored.
      if(isSupported() && this.lifecycleCallbacks == null) {
         this.lifecycleCallbacks = new ActivityLifecycleTracker(this);
         AppContextHolder.getApplication().registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
      }

   }

   public void waitForScreenState() throws Exception {
      // If the screen is already off, only a log call runs, with no wait.
      if(this.screenOff) {
         AppseeLog.log(CAVLCWriter.I(""), 1);
      } else {
         synchronized(this.waitLock) {
            // The wait ends on a notify from onScreenChange with activate or from onScreenOff, or
            // after 2000 ms. A timeout is handled the same way as a wake-up.
            this.waitLock.wait(2000L);
         }

         InputHandler target = ViewTracker2.getInstance().getCurrentTarget();
         Window.Callback callback;
         if(target == null) {
            callback = null;
         } else {
            callback = target.getOriginalCallback();
         }

         // When the current target's original window callback class name matches the given name,
         // an upload starts instead of a screen-off decision.
         if(callback != null && callback.getClass().getName().equalsIgnoreCase(HRDParameters.I(""))) {
            AppseeLog.log(CAVLCWriter.I(""), 1);
            ThreadUtils.startUpload(ActionType.WAIT_FOR_SCREEN_STATE);
         } else {
            synchronized(this.activeLock) {
               // active is false only after onScreenOn and true after a visible activity, so the
               // screen is declared off only when no activity became visible since then.
               if(!this.active) {
                  this.onScreenOff(HRDParameters.I(""));
               }
            }
         }

      }
   }

   private ScreenStateMonitor() {
      this.lifecycleCallbacks = null;
      this.screenOff = false;
      this.powerManager = null;
      this.active = true;
      this.listener = null;
      this.activities = new HashMap<>();
      this.activeLock = new Object();
      this.waitLock = new Object();
      this.stateLock = new Object();
      // getApplication throws when AppContextHolder has no Application yet, so the first
      // getInstance call needs initApplication to have succeeded.
      this.powerManager = (PowerManager)AppContextHolder.getApplication().getSystemService(CAVLCWriter.I(""));
   }

   public void checkScreenOn() {
      if(!this.powerManager.isScreenOn()) {
         this.onScreenOff(HRDParameters.I(""));
      }

   }

   public static synchronized ScreenStateMonitor getInstance() {
      if(instance == null) {
         instance = new ScreenStateMonitor();
      }

      return instance;
   }

   public void setListener(SessionListener listener) {
      this.listener = listener;
   }

   final void onScreenOn() {
      // With the screen already off, this only logs. Otherwise it clears active, so a waiter in
      // waitForScreenState may declare the screen off, and starts an upload.
      if(this.screenOff) {
         AppseeLog.log(HRDParameters.I(""), 1);
      } else {
         this.setActive(false);
         ThreadUtils.startUpload(ActionType.WAIT_FOR_SCREEN_STATE);
      }
   }

   public void onActivityState(Activity activity, boolean visible) {
      this.onActivityState(activity, visible, false);
   }

   public void onEvent(int event) {
   }

   public static boolean isSupported() {
      if(Build.VERSION.SDK_INT >= 14) {
         return true;
      } else {
         return false;
      }
   }

   private void onScreenChange(String reason, boolean activate) {
      // Only the visible-activity path passes true. onScreenEvent passes false, so it can restart
      // a session but never wakes a waiter or sets active.
      if(activate) {
         this.setActive(true);
         synchronized(this.waitLock) {
            this.waitLock.notify();
         }
      }

      // The listener's onStart fires only on a change from off to on, and only while the power
      // manager reports the screen on.
      if(this.powerManager.isScreenOn()) {
         synchronized(this.stateLock) {
            if(this.screenOff) {
               this.screenOff = false;
               AppseeLog.log(HRDParameters.I("") + reason, 1);
               if(this.listener != null) {
                  this.listener.onStart();
               }
            }

         }
      }
   }

   private void onScreenOff(String reason) {
      synchronized(this.stateLock) {
         // The check and the set run under stateLock, so onStop fires once for each change to off
         // even when several threads get here.
         if(!this.screenOff) {
            this.screenOff = true;
            synchronized(this.waitLock) {
               this.waitLock.notify();
            }

            synchronized(this.activities) {
               // Clearing the map means activities are learned again from scratch after the next
               // screen-on.
               this.activities.clear();
            }

            AppseeLog.log(CAVLCWriter.I("") + reason, 1);
            if(this.listener != null) {
               this.listener.onStop();
            }
         }

      }
   }

   private void onActivityChange(boolean transitioning) {
      if(!this.screenOff) {
         boolean anyVisible;
         synchronized(this.activities) {
            anyVisible = false;

            for(WeakReference<Activity> reference : this.activities.keySet()) {
               if(reference.get() != null) {
                  // ORs the stored flags of live entries. For example, A false and B true gives
                  // true, so the screen stays on.
                  anyVisible |= this.activities.get(reference).booleanValue();
               }
            }
         }

         // A transition between activities suppresses the screen-off even when nothing is visible
         // at that moment.
         if(!transitioning && !anyVisible) {
            this.onScreenOff(CAVLCWriter.I(""));
         }
      }
   }

   private void setActive(boolean active) {
      synchronized(this.activeLock) {
         this.active = active;
      }
   }

   public ActivityLifecycleInstrumentation getLifecycle() {
      // Returns a new instance on every call, bound to this monitor.
      return new ActivityLifecycleInstrumentation(this);
   }

   public void onScreenEvent(String reason) {
      this.onScreenChange(reason, false);
   }
}
