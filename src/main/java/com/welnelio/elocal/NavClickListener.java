/*
 * Switches the view to its pre-navigation layout first, then starts preparing real navigation from
 * the device's GPS.
 */
package com.welnelio.elocal;

import android.view.View;

/**
 * 按本机 GPS 开始实时导航
 */
class NavClickListener implements View.OnClickListener {

	private final VeltebexHandmapView view;

	NavClickListener(VeltebexHandmapView view) {
		this.view = view;
	}

	public void onClick(View v) {
		view.showPreNavMode();
		view.prepareRealNav();
	}
}
