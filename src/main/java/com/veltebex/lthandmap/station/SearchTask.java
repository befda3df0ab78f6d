/*
 * Posts its outcome as a SEARCH_RESULT message so StationHandler updates the views; the search is
 * bounded by the activity's current map centre, read at run time.
 */
package com.veltebex.lthandmap.station;

import com.veltebex.mapapi.PoiSearch;

import java.util.List;

/** Searches the keyword in the picker's city around the map centre; the places go to the handler. */
class SearchTask implements Runnable {
	/**
	 * In metres, as SearchBound takes it.
	 */
	static final int RADIUS = 50000;

	private final StationActivity activity;
	private final String keyword;

	SearchTask(StationActivity activity, String keyword) {
		this.activity = activity;
		this.keyword = keyword;
	}

	@Override
	public void run() {
		// Stays null if any step throws; the message is sent anyway, so the handler still
		// dismisses the progress dialog and shows the no-result toast.
		List places = null;
		try {
			PoiSearch search = new PoiSearch(activity, new PoiSearch.Query(keyword, "",
					activity.cityName == null ? "" : activity.cityName));
			search.setBnd(new PoiSearch.SearchBound(activity.getCurrentCenter(), RADIUS));
			search.setInfo(activity.buildUserInfo());
			// Only the first page is taken.
			places = search.searchPOI().getPage(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.handler.obtainMessage(StationHandler.SEARCH_RESULT, places).sendToTarget();
	}
}
