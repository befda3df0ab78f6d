// Stand-in for the AMap SDK class com.amap.api.maps.CameraUpdateFactory, written for this project.
// It does only what the project's callers need: the four kinds of camera move they ask for.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	/** Moves the centre and keeps the zoom. */
	public static CameraUpdate changeLatLng(LatLng latLng) {
		return new CameraUpdate(null, latLng, Float.NaN, null, 0);
	}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position, null, Float.NaN, null, 0);
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(null, latLng, zoom, null, 0);
	}

	/** Fits the bounds into the map, keeping padding pixels free on each side. */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		return new CameraUpdate(null, null, Float.NaN, bounds, padding);
	}
}
