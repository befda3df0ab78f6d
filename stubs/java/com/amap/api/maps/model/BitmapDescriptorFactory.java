// Stand-in for the AMap SDK class com.amap.api.maps.model.BitmapDescriptorFactory, written for this project.
// It does only what the project's callers need: a descriptor from a drawable resource id.
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
