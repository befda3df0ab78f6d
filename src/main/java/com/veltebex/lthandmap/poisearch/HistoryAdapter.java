/*
 * Shows history keywords one per row; items keeps the list handed in, and ArrayAdapter uses that
 * same list as its backing store.
 */
package com.veltebex.lthandmap.poisearch;

import android.app.Activity;
import android.widget.ArrayAdapter;

import com.welnelio.elocal.R;

import java.util.List;

/** The keywords searched before, newest first. */
class HistoryAdapter extends ArrayAdapter<String> {
	private final List<String> items;

	HistoryAdapter(Activity activity, List<String> items, String city) {
		super(activity, R.layout.loong_search_history_list_item, items);
		this.items = items;
	}

	List<String> getItems() {
		return items;
	}

	/**
	 * ArrayAdapter.clear empties the backing list, so the list returned by getItems is emptied
	 * too.
	 */
	void clearItems() {
		clear();
	}
}
