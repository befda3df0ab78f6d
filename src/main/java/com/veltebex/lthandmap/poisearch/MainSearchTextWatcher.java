/*
 * Toggles the history list on each text change in the main search box.
 */
package com.veltebex.lthandmap.poisearch;

import android.text.Editable;
import android.view.View;

import com.veltebex.lthandmap.util.AfterTextWatcher;

/** The history shows while the search box is empty. */
class MainSearchTextWatcher extends AfterTextWatcher {

	private final MainSearchActivity activity;

	MainSearchTextWatcher(MainSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Trimmed, so input made only of spaces counts as empty and still shows the history.
		activity.historyList.setVisibility(s.toString().trim().length() == 0 ? View.VISIBLE : View.GONE);
	}
}
