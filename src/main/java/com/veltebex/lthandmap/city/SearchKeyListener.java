/*
 * Lets only the Enter key through: it confirms on release and consumes both its press and release.
 */
package com.veltebex.lthandmap.city;

import android.view.KeyEvent;
import android.view.View;

/** Enter in the search box confirms the typed city. */
class SearchKeyListener implements View.OnKeyListener {

	private final ProSelectActivity activity;

	SearchKeyListener(ProSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Every other key goes on to the search box as usual.
		if (keyCode != KeyEvent.KEYCODE_ENTER) {
			return false;
		}
		// Only the release confirms, so a single press calls confirmCity once.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			activity.confirmCity();
		}
		// The press is consumed too, so Enter does nothing else in the box.
		return true;
	}
}
