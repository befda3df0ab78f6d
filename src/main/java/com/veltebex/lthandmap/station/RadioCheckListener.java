/*
 * Maps the picker's tab buttons to StationActivity panels.
 */
package com.veltebex.lthandmap.station;

import android.widget.RadioGroup;

import com.welnelio.elocal.R;

/** The tabs: search, bookmarks, map. */
class RadioCheckListener implements RadioGroup.OnCheckedChangeListener {

	private final StationActivity activity;

	RadioCheckListener(StationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only two ids are tested; every other id, the map button among them, falls to
		// showBookmarkPanel.
		if (checkedId == R.id.lt_station_search_radio_btn) {
			activity.showSearchPanel();
		} else if (checkedId == R.id.lt_station_bookmarks_radio_btn) {
			activity.showHistoryPanel();
		} else {
			activity.showBookmarkPanel();
		}
	}
}
