package com.veltebex.mapapi;

import android.graphics.Point;

/**
 * Lets an overlay move a touch point onto one of its items.
 */
public interface Overlay$Snappable {

	public boolean onSnapToItem(int x, int y, Point snapPoint, MapView mapView);
}
