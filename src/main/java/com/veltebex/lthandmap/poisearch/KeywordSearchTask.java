package com.veltebex.lthandmap.poisearch;

import com.veltebex.mapapi.PoiPagedResult;
import com.welnelio.elocal.VeltebexGlobalApplication;

import java.util.List;

/**
 * Searches the keyword within FIRST_RADIUS of the map centre (widened to 50 km when nothing is
 * found); the first page goes to the handler as TYPE_FIRST.
 */
class KeywordSearchTask implements Runnable {
	static final int FIRST_RADIUS = 5000;

	private final MyStationSearchActivity activity;
	private final String keyword;

	KeywordSearchTask(MyStationSearchActivity activity, String keyword) {
		this.activity = activity;
		this.keyword = keyword;
	}

	@Override
	public void run() {
		PoiPagedResult result = activity.searchPoi(keyword, (VeltebexGlobalApplication) activity.getApplication(),
				FIRST_RADIUS, activity.buildUserParams(), true);
		if (result == null) {
			return;
		}
		List page = null;
		try {
			page = result.getPage(1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.pagedResult = result;
		activity.currentPage = 1;
		activity.handler.obtainMessage(MyStationSearchActivity.TYPE_FIRST, page).sendToTarget();
	}
}
