/*
 * Watches the search box; blank text, spaces alone included, sends message 7 so StationHandler
 * shows the history list and hides the results.
 */
package com.veltebex.lthandmap.station;

import android.text.Editable;

import com.veltebex.lthandmap.util.AfterTextWatcher;

/** An emptied search box shows the history again. */
class SearchTextWatcher extends AfterTextWatcher {

	private final StationActivity activity;

	SearchTextWatcher(StationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.toString().trim().length() == 0) {
			activity.handler.sendEmptyMessage(7);
		}
	}
}
