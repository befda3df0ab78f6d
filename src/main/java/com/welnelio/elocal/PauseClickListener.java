/*
 * Flips the view's paused flag and tells ScModule to suspend or resume simulated navigation to
 * match, so the flag and the engine change together on each click.
 */
package com.welnelio.elocal;

import android.view.View;

/**
 * 暂停或继续模拟导航
 */
class PauseClickListener implements View.OnClickListener {

	private final VeltebexHandmapView view;

	PauseClickListener(VeltebexHandmapView view) {
		this.view = view;
	}

	public void onClick(View v) {
		view.paused = !view.paused;
		if (view.paused) {
			view.scModule.SimSusPendNav();
		} else {
			view.scModule.SimResumeNav();
		}
	}
}
