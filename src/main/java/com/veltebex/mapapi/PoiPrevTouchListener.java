/*
 * Previous button icons; the overlay keeps them in its preview fields.
 */
package com.veltebex.mapapi;

class PoiPrevTouchListener extends PoiButtonTouchListener {

	PoiPrevTouchListener(PoiOverlay overlay) {
		super(overlay.previewNormalIcon, overlay.previewSelectedIcon);
	}
}
