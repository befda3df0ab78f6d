/*
 * Submits a search when Enter is pressed in the field.
 */
package com.renvelin.lbswm.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * Enter searches.
 */
public class SearchKeyListener implements View.OnKeyListener {
	private final SearchBar bar;

	public SearchKeyListener(SearchBar bar) {
		this.bar = bar;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key down is handled, so one press searches once, not again on key up.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			SearchBar.submitSearchFrom(bar, v);
			return true;
		}
		// Other keys return false so typing goes on as usual.
		return false;
	}
}
