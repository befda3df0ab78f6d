/*
 * Flips the view's northUp flag, then recomputes the vehicle position and redraws the map, so the
 * next frame uses the new orientation.
 */
package com.welnelio.elocal;

import android.view.View;

/**
 * 在正北朝上与车头朝上之间切换
 */
class CompassClickListener implements View.OnClickListener {

	private final VeltebexHandmapView view;

	CompassClickListener(VeltebexHandmapView view) {
		this.view = view;
	}

	public void onClick(View v) {
		view.northUp = !view.northUp;
		view.updateVehiclePosition();
		view.mapView.invalidate();
	}
}
