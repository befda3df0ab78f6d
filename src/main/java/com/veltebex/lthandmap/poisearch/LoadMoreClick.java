/*
 * Clicking the load-more row asks the station search screen to load the next page of results.
 */
package com.veltebex.lthandmap.poisearch;

import android.view.View;

class LoadMoreClick implements View.OnClickListener {

	private final MyStationSearchActivity activity;

	LoadMoreClick(MyStationSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.loadMore();
	}
}
