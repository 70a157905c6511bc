/*
 * Reposts itself on the owner's handler after each run, as long as owner.scheduled is true.
 */
package com.appsee;

// Runs the DelayedTask's action, then again after the delay until the task is cancelled.
class TaskRunnable implements Runnable {
    final DelayedTask owner;
    final Action2 action;
    final int delay;

    TaskRunnable(DelayedTask owner, Action2 action, int delay) {
        this.owner = owner;
        this.action = action;
        this.delay = delay;
    }

    @Override
    public void run() {
        // The action runs before the check, so a cancel during a run lets that run finish but
        // stops the next one.
        ThreadUtils.runInline(action);
        // Checking under owner.lock means that clearing scheduled under the same lock prevents any
        // further post.
        synchronized (owner.lock) {
            if (owner.scheduled) {
                owner.handler.postDelayed(this, delay);
            }
        }
    }
}
