package com.veltebex.lthandmap.poisearch;

import android.view.View;
import android.widget.AdapterView;

/** A keyword picked from the history is searched for (StationButtonClick: the search button). */
class SearchItemClickListener implements AdapterView.OnItemClickListener, View.OnClickListener {

	private final MyStationSearchActivity activity;

	SearchItemClickListener(MyStationSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.performSearch();
	}

	@Override
	public void onClick(View v) {
		activity.performSearch();
	}
}
