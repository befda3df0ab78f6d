package com.veltebex.mapapi;

/**
 * Runs, in order, the tasks queued by runOnFirstFix before the first fix.
 */
class FirstFixRunnable implements Runnable {

	private final MyLocationOverlay overlay;

	FirstFixRunnable(MyLocationOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void run() {
		while (!overlay.pendingFirstFixTasks.isEmpty()) {
			((Runnable) overlay.pendingFirstFixTasks.removeFirst()).run();
		}
	}
}
