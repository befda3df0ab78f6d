package com.veltebex.lthandmap.poisearch;

import android.os.Handler;
import android.os.Message;

import com.welnelio.elocal.R;

/** The coupons near the place have come (the adapter has them): the footer says when there are none. */
class SearchAdsCallback extends Handler {

	private final SearchResultActivity activity;

	SearchAdsCallback(SearchResultActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.adsAdapter.getCount() == 0) {
			activity.footerView.setText(R.string.app_no_coupon_data);
		} else {
			activity.resultList.removeFooterView(activity.footerView);
		}
	}
}
