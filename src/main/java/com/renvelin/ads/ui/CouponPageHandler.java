/*
 * Requests one page of coupons for the search screen's keyword and city. On reply it replaces or
 * extends the list kept in CouponStore and shown by the adapter. requestPage shows the progress
 * dialog, and handleMessage dismisses it first on every reply.
 */
package com.renvelin.ads.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renvelin.ads.csdata.AdsRequester;
import com.renvelin.ads.data.CouponStore;
import com.renvelin.lbswm.api.ApiRequest;

/**
 * One page of coupons for SearchCouponActivity, asked for by its search or its footer: the page
 * replaces the list or is added after it; the footer button stays while more remain.
 */
class CouponPageHandler extends Handler {
	static final int PAGE_SIZE = 8;

	private final SearchCouponActivity activity;
	private final boolean append;

	CouponPageHandler(SearchCouponActivity activity, boolean append) {
		this.activity = activity;
		this.append = append;
	}

	static void requestPage(SearchCouponActivity activity, boolean append) {
		activity.showProgress();
		// The next page number comes from how many coupons are held. With 16 stored and 8 to a
		// page, page 2 is asked for, the third page counting from 0.
		int page = append ? CouponStore.getCoupons().length / PAGE_SIZE : 0;
		AdsRequester.request(activity, null, null, null, 0, null, activity.searchKeyword, 0, activity.city, null,
				PAGE_SIZE, page, new CouponPageHandler(activity, append));
	}

	@Override
	public void handleMessage(Message msg) {
		activity.progressDialog.dismiss();
		Bundle reply = msg.getData();
		// A failed reply leaves both the list and the store as they were.
		if (!ApiRequest.isSuccess(reply)) {
			Toast.makeText(activity, ApiRequest.getResultMessage(reply), Toast.LENGTH_SHORT).show();
			return;
		}
		Bundle[] page = AdsRequester.items(ApiRequest.getData(reply), "array_coupons");
		Bundle[] coupons = page;
		// Appending copies the stored list and then the new page into a fresh array, so arrays
		// already handed to the adapter are not changed.
		if (append) {
			Bundle[] shown = CouponStore.getCoupons();
			coupons = new Bundle[shown.length + page.length];
			System.arraycopy(shown, 0, coupons, 0, shown.length);
			System.arraycopy(page, 0, coupons, shown.length, page.length);
		}
		CouponStore.setCoupons(coupons);
		activity.adapter.setCoupons(coupons);
		// The footer button stays only while the server reports coupons remaining.
		activity.footerView.setButtonVisible(ApiRequest.getData(reply).getInt("int_remain_num") > 0);
	}
}
