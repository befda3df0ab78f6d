/*
 * Next button: pressed and normal icons from the overlay's next fields.
 */
package com.veltebex.mapapi;

class PoiNextTouchListener extends PoiButtonTouchListener {

	PoiNextTouchListener(PoiOverlay overlay) {
		super(overlay.nextNormalIcon, overlay.nextSelectedIcon);
	}
}
