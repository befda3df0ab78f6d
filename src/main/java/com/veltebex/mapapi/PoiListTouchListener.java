/*
 * Gives the popup's list button its pressed and normal icons from the overlay.
 */
package com.veltebex.mapapi;

class PoiListTouchListener extends PoiButtonTouchListener {

	PoiListTouchListener(PoiOverlay overlay) {
		super(overlay.listNormalIcon, overlay.listSelectedIcon);
	}
}
