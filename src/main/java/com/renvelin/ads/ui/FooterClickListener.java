package com.renvelin.ads.ui;

import android.view.View;

/** The footer's button: the next page of coupons. */
class FooterClickListener implements View.OnClickListener {
	private final SearchCouponActivity activity;

	FooterClickListener(SearchCouponActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		CouponPageHandler.requestPage(activity, true);
	}
}
