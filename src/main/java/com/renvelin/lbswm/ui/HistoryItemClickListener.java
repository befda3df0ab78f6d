/*
 * Passes the clicked history row's view to SearchBar.submitSearchFrom; position and id are not
 * read.
 */
package com.renvelin.lbswm.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A keyword picked from the history is searched.
 */
public class HistoryItemClickListener implements AdapterView.OnItemClickListener {
	private final SearchBar bar;

	public HistoryItemClickListener(SearchBar bar) {
		this.bar = bar;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SearchBar.submitSearchFrom(bar, view);
	}
}
