/*
 * The waiting thread must hold lock and call wait before run, since a notify with no waiter is
 * lost.
 */
package com.appsee;

// Runs an action on the main thread and wakes the thread waiting on the lock.
class MainThreadTask implements Runnable {
    final Action2 action;
    final Object lock;

    MainThreadTask(Action2 action, Object lock) {
        this.action = action;
        this.lock = lock;
    }

    @Override
    public void run() {
        try {
            // notify sits in finally, so the waiter wakes even if the action throws; only one
            // waiter wakes.
            ThreadUtils.runInline(action);
        } finally {
            synchronized (lock) {
                lock.notify();
            }
        }
    }
}
