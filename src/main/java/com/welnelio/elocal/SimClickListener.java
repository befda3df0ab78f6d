/*
 * Each click asks the handmap view to prepare simulated navigation; nothing is checked here.
 */
package com.welnelio.elocal;

import android.view.View;

/**
 * 开始模拟导航
 */
class SimClickListener implements View.OnClickListener {

	private final VeltebexHandmapView view;

	SimClickListener(VeltebexHandmapView view) {
		this.view = view;
	}

	public void onClick(View v) {
		view.prepareSimNav();
	}
}
