// Stand-in for the AMap SDK class com.amap.api.maps.model.BitmapDescriptor, written for this project.
// It does only what the project's callers need: it names the drawable resource of a marker icon.
package com.amap.api.maps.model;

public final class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
