/*
 * Recomputes the owner's fullscreen flag from clock, attachment and detector state, and tells the
 * listener only when the flag changes.
 */
package com.appsee;

class FullscreenRunnable implements Runnable {
	final ChangeNotifier owner;

	@Override
	public void run() {
		boolean oldFullscreen = owner.fullscreen;
		owner.fullscreen = Clock.isActive()
				&& owner.isAttached()
				&& owner.detector.isFullscreenMode();
				
		if (oldFullscreen != owner.fullscreen && owner.listener != null) {
			owner.listener.onStateChanged(owner.fullscreen);
		}
	}

	FullscreenRunnable(ChangeNotifier owner) {
		this.owner = owner;
	}
}
