/*
 * Zoom-in button handler: each click goes straight to the map view's controller, with no checks of
 * its own.
 */
package com.veltebex.mapapi;

import android.view.View;

class ZoomInClickListener implements View.OnClickListener {

	private final MapView mapView;

	ZoomInClickListener(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public void onClick(View v) {
		mapView.controller.zoomIn();
	}
}
