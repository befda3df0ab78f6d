/*
 * Mutable pixel coordinate pair, starting at the origin, tied to a PoiLoad.
 */
package com.veltebex.lingtumap.map;

class PixelPoint {
	final PoiLoad owner;
	int pixelX;
	int pixelY;

	PixelPoint(PoiLoad poiload) {
		owner = poiload;
		pixelX = 0;
		pixelY = 0;
	}
}
