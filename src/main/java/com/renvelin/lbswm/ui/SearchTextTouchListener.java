/*
 * Opens the search field's history drop-down when a touch on the field ends.
 */
package com.renvelin.lbswm.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching the search field shows the keywords searched before.
 */
public class SearchTextTouchListener implements View.OnTouchListener {
	private final SearchBar bar;

	public SearchTextTouchListener(SearchBar bar) {
		this.bar = bar;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only when the finger lifts, not while it is down or moving.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			bar.searchText.showDropDown();
		}
		// False lets the field still take focus and place the cursor.
		return false;
	}
}
