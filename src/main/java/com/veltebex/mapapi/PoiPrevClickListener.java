/*
 * Previous button: the parent is given step -1 and the OnPrev code.
 */
package com.veltebex.mapapi;

class PoiPrevClickListener extends PoiStepClickListener {

	PoiPrevClickListener(PoiOverlay overlay) {
		super(overlay, -1, PoiOverlay.OnPrev);
	}
}
