package com.veltebex.lthandmap.poisearch;

import com.veltebex.lthandmap.util.GeoCityHelper;
import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.PoiPagedResult;
import com.veltebex.mapapi.PoiSearch;
import com.welnelio.elocal.VeltebexGlobalApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One search of the search screen: by keyword ("key") or by category ("class"), in the city of the
 * search centre (type 1) or within AROUND_RADIUS of it (type 2). The first page and the paged
 * result go to the application for the result list; the handler gets the page (null for none).
 */
class ClassSearchRunnable implements Runnable {
	static final int AROUND_RADIUS = 5000;

	private final MainSearchActivity activity;
	private final String searchKind, category, keyword, city;
	private final int type;

	ClassSearchRunnable(MainSearchActivity activity, String searchKind, String category, String keyword, int type,
			String city) {
		this.activity = activity;
		this.searchKind = searchKind;
		this.category = category;
		this.keyword = keyword;
		this.type = type;
		this.city = city;
	}

	@Override
	public void run() {
		GeoPoint center = activity.getSearchCenter(type);
		String searchCity = city.length() > 0 ? city : GeoCityHelper.getCityName(activity, center, true);
		PoiSearch search = new PoiSearch(activity, "class".equals(searchKind) ? new PoiSearch.Query("", category,
				searchCity) : new PoiSearch.Query(keyword, "", searchCity));
		if (type == 2) {
			search.setBnd(new PoiSearch.SearchBound(center, AROUND_RADIUS));
		}
		search.setInfo(activity.buildUserInfo());
		List page = null;
		try {
			PoiPagedResult result = search.searchPOI();
			List first = result.getPage(1);
			if (first != null) {
				page = new ArrayList(first);
				VeltebexGlobalApplication app = (VeltebexGlobalApplication) activity.getApplication();
				app.setPagedResult(result);
				app.setDataList(page);
				app.setPoiPageCount(result.getPageCount());
				app.setPoiPage(1);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		activity.sendSearchMessage(type, page, type, keyword, searchKind, category, center);
	}
}
