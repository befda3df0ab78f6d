/*
 * Submits a search when the keyboard reports the search action; any other action is left to the
 * field's default handling.
 */
package com.renvelin.lbswm.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The keyboard's search key searches.
 */
public class SearchEditorActionListener implements TextView.OnEditorActionListener {
	private final SearchBar bar;

	public SearchEditorActionListener(SearchBar bar) {
		this.bar = bar;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			SearchBar.submitSearchFrom(bar, v);
			// True tells the field the action is consumed.
			return true;
		}
		// False lets the editor handle other actions such as done or next.
		return false;
	}
}
