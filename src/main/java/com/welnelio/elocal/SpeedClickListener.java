/*
 * Toggles the speed group between VISIBLE and GONE; a group that is INVISIBLE counts as not
 * visible, so a click shows it.
 */
package com.welnelio.elocal;

import android.view.View;

/**
 * 显示或隐藏模拟速度的选择
 */
class SpeedClickListener implements View.OnClickListener {

	private final VeltebexHandmapView view;

	SpeedClickListener(VeltebexHandmapView view) {
		this.view = view;
	}

	public void onClick(View v) {
		view.speedGroup.setVisibility(view.speedGroup.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
