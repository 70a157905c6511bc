/*
 * Empties the tracker's view collection under tracker.lock, so the clear cannot interleave with
 * other holders of that lock.
 */
package com.appsee;

class ClearCacheTask implements Action2 {
    final WindowViewTracker tracker;

    ClearCacheTask(WindowViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void execute() throws Exception {
        synchronized (tracker.lock) {
            tracker.views.clear();
        }
    }
}
