package com.renvelin.ads.ui;

import android.view.View;

/** Back to the map under the details. */
class ShowMapClickListener implements View.OnClickListener {
	private final CouponDetailActivity activity;

	ShowMapClickListener(CouponDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
