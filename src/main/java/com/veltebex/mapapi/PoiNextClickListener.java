/*
 * Next button: the parent is given step 1 and the OnNext code.
 */
package com.veltebex.mapapi;

class PoiNextClickListener extends PoiStepClickListener {

	PoiNextClickListener(PoiOverlay overlay) {
		super(overlay, 1, PoiOverlay.OnNext);
	}
}
