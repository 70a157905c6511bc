/*
 * Static helpers: cleanup stops WindowViewTracker, and getFreePool reads the memory the system
 * reports as available.
 */
package com.appsee;

import android.app.ActivityManager;
import android.content.Context;

class ResourceCleaner {
    // releases the tracked windows and their polling
    static void cleanup() {
        WindowViewTracker.getInstance().stop();
    }

    // the memory the device has free, or null when it can't be read
    static Object getFreePool() {
        ActivityManager manager = (ActivityManager) AppContextHolder.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // availMem is in bytes and comes back boxed as a Long, so callers must cast the Object.
        return info.availMem;
    }
}
