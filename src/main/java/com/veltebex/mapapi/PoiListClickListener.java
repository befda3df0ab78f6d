package com.veltebex.mapapi;

import android.view.View;

/**
 * The list button asks the listener for the focused item's detail.
 */
class PoiListClickListener implements View.OnClickListener {

	private final PoiOverlay overlay;

	PoiListClickListener(PoiOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public void onClick(View v) {
		if (overlay.messageListener != null) {
			overlay.messageListener.onPoiMessage(PoiOverlay.OnDetail, overlay.mFocusedItemIndex);
		}
	}
}
