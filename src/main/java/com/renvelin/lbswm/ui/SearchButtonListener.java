/*
 * Passes the clicked view to SearchBar.submitSearchFrom to search when the search button is
 * clicked.
 */
package com.renvelin.lbswm.ui;

import android.view.View;

/**
 * The search button searches.
 */
public class SearchButtonListener implements View.OnClickListener {
	private final SearchBar bar;

	public SearchButtonListener(SearchBar bar) {
		this.bar = bar;
	}

	@Override
	public void onClick(View v) {
		SearchBar.submitSearchFrom(bar, v);
	}
}
