/*
 * Starts the station search from the keyboard, through either the editor action or a raw key
 * event.
 */
package com.veltebex.lthandmap.poisearch;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's search action (SearchEditorActionListener) or the Enter key (SearchKeyListener)
 * starts the search.
 */
class SearchEditorActionListener implements TextView.OnEditorActionListener, View.OnKeyListener {

	private final MyStationSearchActivity activity;

	SearchEditorActionListener(MyStationSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// DONE is accepted as well as SEARCH; any other action returns false and gets the default
		// handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
			activity.performSearch();
			return true;
		}
		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_ENTER) {
			return false;
		}
		// Enter is consumed on both down and up but searches only on up, so one press starts one
		// search and the key never reaches the box.
		if (event.getAction() == KeyEvent.ACTION_UP) {
			activity.performSearch();
		}
		return true;
	}
}
