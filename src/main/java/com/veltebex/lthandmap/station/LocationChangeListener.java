/*
 * Links the location overlay to StationActivity so each new fix makes the map redraw; the point
 * itself is ignored here.
 */
package com.veltebex.lthandmap.station;

import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.MyLocationOverlay;

/** A new fix redraws the map with it. */
class LocationChangeListener implements MyLocationOverlay.LocationChangedListener {

	private final StationActivity activity;

	LocationChangeListener(StationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChangedListener(GeoPoint p) {
		// postInvalidate queues the redraw and may be called from any thread.
		activity.mapView.postInvalidate();
	}
}
