package com.veltebex.mapapi;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Second GPS listener of MyLocationOverlay: the overlay itself takes each fix; this one redraws
 * the map so the icon moves with it.
 */
class MyLocationListener implements LocationListener {

	private final MyLocationOverlay overlay;

	MyLocationListener(MyLocationOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onLocationChanged(Location location) {
		overlay.mapView.postInvalidate();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
