package com.veltebex.lthandmap.poisearch;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

/** A keyword of the history is searched for again. */
class HistoryItemClickListener implements AdapterView.OnItemClickListener {

	private final MainSearchActivity activity;
	private final List history;

	HistoryItemClickListener(MainSearchActivity activity, List history) {
		this.activity = activity;
		this.history = history;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position < history.size()) {
			search(activity, (String) history.get(position));
		}
	}

	/** Searches for a keyword as the search button does. */
	static void search(MainSearchActivity activity, String keyword) {
		activity.searchInput.setText(keyword);
		activity.addHistory(keyword);
		activity.startSearchThread(activity.searchType, keyword, "", "key", "");
	}
}
