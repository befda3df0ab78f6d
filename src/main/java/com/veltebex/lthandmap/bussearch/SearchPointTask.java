package com.veltebex.lthandmap.bussearch;

import com.veltebex.mapapi.PoiPagedResult;
import com.veltebex.mapapi.PoiSearch;

import java.io.IOException;
import java.util.List;

/**
 * Looks a typed place up in the city picked for it (start or end), else in the screen's city; the
 * handler gets the first page of places under the search type (10 start, 11 end), null when
 * nothing came back.
 */
class SearchPointTask implements Runnable {

	private final BusEditActivity activity;
	private final int searchType;
	private final String keyword;

	SearchPointTask(BusEditActivity activity, int searchType, String keyword) {
		this.activity = activity;
		this.searchType = searchType;
		this.keyword = keyword;
	}

	@Override
	public void run() {
		List items = null;
		String city = searchType == 10 ? activity.startCityPinyin : activity.endCityPinyin;
		if (city == null) {
			city = activity.cityPy;
		}
		try {
			PoiSearch search = new PoiSearch(activity, new PoiSearch.Query(keyword, "", city == null ? "" : city));
			search.setInfo(new PoiSearch.UserInfo("", "", "", "", ""));
			PoiPagedResult result = search.searchPOI();
			activity.poiResult = result;
			items = result.getPage(1);
		} catch (IOException e) {
			e.printStackTrace();
		}
		activity.handler.obtainMessage(searchType, items).sendToTarget();
	}
}
