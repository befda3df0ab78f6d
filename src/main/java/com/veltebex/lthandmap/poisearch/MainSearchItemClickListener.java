/*
 * Starts a search for the suggestion tapped in the main search box's drop-down.
 */
package com.veltebex.lthandmap.poisearch;

import android.view.View;
import android.widget.AdapterView;

/** A suggestion picked from the search box is searched for. */
class MainSearchItemClickListener implements AdapterView.OnItemClickListener {

	private final MainSearchActivity activity;

	MainSearchItemClickListener(MainSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Goes through the same path as a history tap: the text fills the box, joins the history
		// and is searched with the current searchType.
		HistoryItemClickListener.search(activity, String.valueOf(parent.getItemAtPosition(position)));
	}
}
