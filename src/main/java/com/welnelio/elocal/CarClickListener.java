/*
 * Keeps the handmap view it is given and calls its startGpsNavigation on each click, with no
 * checks of its own.
 */
package com.welnelio.elocal;

import android.view.View;

/**
 * 按模拟的 GPS 开始导航
 */
class CarClickListener implements View.OnClickListener {

	private final VeltebexHandmapView view;

	CarClickListener(VeltebexHandmapView view) {
		this.view = view;
	}

	public void onClick(View v) {
		view.startGpsNavigation();
	}
}
