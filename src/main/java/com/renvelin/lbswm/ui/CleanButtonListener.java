package com.renvelin.lbswm.ui;

import android.view.View;

/**
 * Asks before the search history is cleared.
 */
public class CleanButtonListener implements View.OnClickListener {
	private final SearchBar bar;

	public CleanButtonListener(SearchBar bar) {
		this.bar = bar;
	}

	@Override
	public void onClick(View v) {
		SearchBar.showClearHistoryDialog(bar);
	}
}
