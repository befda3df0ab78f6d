package com.veltebex.mapapi;

import java.util.TimerTask;

/**
 * Ticks every 500 ms: counts the ticks since the last fix and, once a fix is older than
 * STALE_TICKS ticks, blinks the location icon; redraws the map each tick.
 */
class LocationTimerTask extends TimerTask {

	static final int STALE_TICKS = 10;

	private final MyLocationOverlay overlay;

	LocationTimerTask(MyLocationOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void run() {
		overlay.staleCount++;
		overlay.useFlashIcon = overlay.staleCount > STALE_TICKS && !overlay.useFlashIcon;
		overlay.mapView.postInvalidate();
	}
}
