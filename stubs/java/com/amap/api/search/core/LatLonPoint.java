// Stand-in for the AMap SDK class com.amap.api.search.core.LatLonPoint, written for this project.
// It does only what the project's callers need: a latitude/longitude pair for searches.
package com.amap.api.search.core;

public class LatLonPoint {

	private final double latitude;
	private final double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
