package com.renvelin.ads.ui;

import com.renvelin.lbswm.ui.OnSearchListener;

/** A search from the search bar: the first page of coupons for the keyword. */
class SearchTypeListener implements OnSearchListener {
	private final SearchCouponActivity activity;

	SearchTypeListener(SearchCouponActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSearch(String keyword) {
		activity.searchKeyword = keyword;
		CouponPageHandler.requestPage(activity, false);
	}
}
