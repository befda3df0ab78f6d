package com.veltebex.mapapi;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the selected icon while an enabled button is held and the normal one after; the click
 * itself is left to the click listener.
 */
class PoiButtonTouchListener implements View.OnTouchListener {

	private final Drawable normalIcon;
	private final Drawable selectedIcon;

	PoiButtonTouchListener(Drawable normalIcon, Drawable selectedIcon) {
		this.normalIcon = normalIcon;
		this.selectedIcon = selectedIcon;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.isEnabled()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(selectedIcon);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				v.setBackgroundDrawable(normalIcon);
			}
		}
		return false;
	}
}
