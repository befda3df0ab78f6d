package com.veltebex.mapapi;

/**
 * Receives every new position after any coordinate conversion.
 */
public interface MyLocationOverlay$LocationChangedListener {

	public void onLocationChangedListener(GeoPoint p);
}
