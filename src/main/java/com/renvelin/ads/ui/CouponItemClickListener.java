/*
 * Opens CouponDetailActivity with the coupon Bundle of the tapped row, taken from the search
 * screen's adapter.
 */
package com.renvelin.ads.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

/** A coupon of the list opens its details. */
class CouponItemClickListener implements AdapterView.OnItemClickListener {
	private final SearchCouponActivity activity;

	CouponItemClickListener(SearchCouponActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is the reply Bundle itself, so the details get every key the search reply
		// carried.
		CouponDetailActivity.start(activity, (Bundle) activity.adapter.getItem(position));
	}
}
