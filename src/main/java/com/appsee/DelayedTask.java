/*
 * Posts one action to the main-thread handler and lets it be withdrawn; the scheduled flag,
 * guarded by lock, stops repeated schedule or cancel calls from posting or removing twice.
 */
package com.appsee;

import android.os.Handler;
import android.os.Looper;

class DelayedTask {
	Handler handler = new Handler(Looper.getMainLooper());
	private Runnable task = null;
	boolean scheduled = false;
	Object lock = new Object();

	public DelayedTask(Action2 action, int delay) {
		task = new TaskRunnable(this, action, delay);
	}

	public synchronized void schedule() {
		synchronized (lock) {
			if (scheduled) {
				return;
			}
			scheduled = true;
			handler.post(task);
		}
	}

	public synchronized void cancel() {
		synchronized (lock) {
			if (!scheduled) {
				return;
			}
			scheduled = false;
			handler.removeCallbacks(task);
		}
	}
}
