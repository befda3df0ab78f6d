/*
 * Watches the station search box and resets the result list once the box becomes blank.
 */
package com.veltebex.lthandmap.poisearch;

import android.text.Editable;

import com.veltebex.lthandmap.util.AfterTextWatcher;

/** Emptying the search box empties the results. */
class StationTextWatcher extends AfterTextWatcher {

	private final MyStationSearchActivity activity;

	StationTextWatcher(MyStationSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Text made only of spaces counts as blank; any other text changes nothing here, since
		// searching needs an explicit action.
		if (s.toString().trim().length() == 0) {
			activity.results.clear();
			activity.resultList.removeFooterView(activity.loadMoreFooter);
			activity.resultAdapter.notifyDataSetChanged();
		}
	}
}
