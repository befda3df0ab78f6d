package com.renvelin.ads.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renvelin.lbswm.api.ApiRequest;

/** The answer to a coupon download, shown as the server words it. */
class CouponDetailHandler extends Handler {
	private final CouponDetailActivity activity;

	CouponDetailHandler(CouponDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Toast.makeText(activity, ApiRequest.getResultMessage(msg.getData()), Toast.LENGTH_LONG).show();
	}
}
