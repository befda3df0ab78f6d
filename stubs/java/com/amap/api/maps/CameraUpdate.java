// Stand-in for the AMap SDK class com.amap.api.maps.CameraUpdate, written for this project.
// It does only what the project's callers need: it describes a camera move that AMap.moveCamera
// turns into a new CameraPosition.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {

	private final CameraPosition position;
	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(CameraPosition position, LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.position = position;
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}

	/**
	 * The new camera for a map now at current. A zoom of NaN keeps the current zoom. Bounds are
	 * fitted into the view less the padding on each side.
	 */
	CameraPosition apply(CameraPosition current, MapView view) {
		if (position != null) {
			return position;
		}
		if (bounds == null) {
			float z = Float.isNaN(zoom) ? current.zoom : zoom;
			return new CameraPosition(target, z, current.tilt, current.bearing);
		}
		double west = MapView.worldX(bounds.southwest.longitude);
		double east = MapView.worldX(bounds.northeast.longitude);
		double north = MapView.worldY(bounds.northeast.latitude);
		double south = MapView.worldY(bounds.southwest.latitude);
		LatLng centre = new LatLng(MapView.latitudeOf((north + south) / 2),
				MapView.longitudeOf((west + east) / 2));

		int width = view.getWidth();
		int height = view.getHeight();
		if (width <= 0 || height <= 0) {
			width = view.getResources().getDisplayMetrics().widthPixels;
			height = view.getResources().getDisplayMetrics().heightPixels;
		}
		int w = width - 2 * padding > 0 ? width - 2 * padding : width;
		int h = height - 2 * padding > 0 ? height - 2 * padding : height;
		double tile = view.tileSize();
		double spanX = (east - west) * tile;
		double spanY = (south - north) * tile;
		if (spanX <= 0 && spanY <= 0) {
			return new CameraPosition(centre, current.zoom, current.tilt, current.bearing);
		}
		double scale = Math.min(spanX > 0 ? w / spanX : Double.MAX_VALUE,
				spanY > 0 ? h / spanY : Double.MAX_VALUE);
		float z = (float) (Math.log(scale) / Math.log(2));
		return new CameraPosition(centre, z, current.tilt, current.bearing);
	}
}
