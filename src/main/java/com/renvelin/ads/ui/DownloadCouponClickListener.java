/*
 * Sends request 23 with the coupon id, plus the logged-in user's id when there is one. The reply
 * goes to the detail screen's handler.
 */
package com.renvelin.ads.ui;

import android.os.Bundle;
import android.view.View;

import com.renvelin.lbswm.api.RequestSender;
import com.veltebex.lthandmap.login.session.LoginSession;

/** Downloads the coupon (request 23); CouponDetailHandler shows the answer. */
class DownloadCouponClickListener implements View.OnClickListener {
	private final CouponDetailActivity activity;
	private final String couponId;

	DownloadCouponClickListener(CouponDetailActivity activity, String couponId) {
		this.activity = activity;
		this.couponId = couponId;
	}

	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();
		b.putString("str_id", couponId);
		// With nobody logged in, the request carries only the coupon id.
		if (LoginSession.getUserId() != null) {
			b.putString("str_user_id", LoginSession.getUserId());
		}
		RequestSender.send(activity, activity.handler, 23, b);
	}
}
