/*
 * Mutable pixel rectangle edges, all zero initially, used as label collision boxes.
 */
package com.veltebex.lingtumap.map;

class PixelRect {
	final PoiLoad owner;
	int left;
	int top;
	int right;
	int bottom;

	PixelRect(PoiLoad poiload) {
		owner = poiload;
		left = 0;
		top = 0;
		right = 0;
		bottom = 0;
	}
}
