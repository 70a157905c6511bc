/*
 * Finds the running Application by reflection and keeps it in a static field that other code reads
 * through getApplication. It also checks whether another Instrumentation object is installed. Call
 * initApplication first: until it succeeds, getApplication throws.
 */
package com.appsee;

import android.app.Application;
import android.app.Instrumentation;
import android.os.Build;

import java.lang.reflect.Method;

import org.jcodec.Edit;
import org.jcodec.ScalingList;

class AppContextHolder {
   private static Application application = null;
   public static final String EMPTY = "";

   // looks up the running Application through reflection
   public static boolean initApplication() {
      // Returns true only when a non-null Application was stored. Any reflection failure returns
      // false at once and leaves the field unchanged.
      boolean found = false;

      try {
         Class<?> activityThread = Class.forName(Edit.I(""));
         // From SDK 9 on, one static reflective call returns the Application. Older versions first
         // get an object from a static method, then call an instance method on it.
         if(Build.VERSION.SDK_INT >= 9) {
            application = (Application)activityThread.getMethod(ScalingList.I("")).invoke((Object)null, new Object[0]);
         } else {
            Object currentThread = activityThread.getMethod(Edit.I("")).invoke((Object)null, new Object[0]);
            Method getter = activityThread.getMethod(ScalingList.I(""), new Class[0]);
            application = (Application)getter.invoke(currentThread, new Object[0]);
         }
      } catch (Exception e) {
         return found;
      }

      if(application != null) {
         found = true;
      }

      return found;
   }

   // true when an instrumentation other than the platform's and ours is installed
   public static boolean isInstrumentationReady() {
      try {
         // Calls a static method reflectively and reads a field from the object it returns. Any
         // exception along the way falls through to false.
         Object instrumentation = ReflectionUtils.getField(Class.forName(Edit.I("")).getMethod(ScalingList.I("")).invoke((Object)null, new Object[0]), Edit.I(""));
         // Compares exact classes, so a subclass of either class still counts as another
         // instrumentation and yields true.
         if(instrumentation != null && !instrumentation.getClass().equals(Instrumentation.class) && !instrumentation.getClass().equals(ActivityLifecycleInstrumentation.class)) {
            return true;
         }
      } catch (Exception e) {
      }

      return false;
   }

   /**
    * Throws NullPointerException while no Application has been stored. Callers such as
    * ScreenStateMonitor's constructor depend on initApplication having run.
    */
   public static Application getApplication() {
      if(application == null) {
         throw new NullPointerException("");
      } else {
         return application;
      }
   }
}
