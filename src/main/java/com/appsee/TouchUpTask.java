/*
 * The owner argument is not stored; only the handled flag and the event are kept.
 */
package com.appsee;

import android.view.MotionEvent;

// After the app handled a touch-up, look for the windows it may have opened.
class TouchUpTask implements Action2 {
    final boolean handled;
    final MotionEvent event;

    TouchUpTask(WindowCallbackWrapper owner, boolean handled, MotionEvent event) {
        this.handled = handled;
        this.event = event;
    }

    @Override
    public void execute() throws Exception {
        // Both conditions must hold: a touch the app did not handle, or a down, move or cancel,
        // skips the window scan.
        if (handled && event.getActionMasked() == MotionEvent.ACTION_UP) {
            WindowViewTracker.getInstance().initOnMainThread();
        }
    }
}
