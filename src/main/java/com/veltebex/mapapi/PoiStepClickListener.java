package com.veltebex.mapapi;

import android.view.View;

/**
 * Moves the focus by step items (-1 previous, 1 next), as a tap on that item would.
 */
class PoiStepClickListener implements View.OnClickListener {

	private final PoiOverlay overlay;
	private final int step;
	private final int what;

	PoiStepClickListener(PoiOverlay overlay, int step, int what) {
		this.overlay = overlay;
		this.step = step;
		this.what = what;
	}

	@Override
	public void onClick(View v) {
		int index = overlay.mFocusedItemIndex + step;
		if (overlay.mFocusedItemIndex == Integer.MIN_VALUE || index < 0 || index >= overlay.size()) {
			return;
		}
		overlay.mFocusedItemIndex = index;
		overlay.onTap(index);
		if (overlay.messageListener != null) {
			overlay.messageListener.onPoiMessage(what, index);
		}
	}
}
