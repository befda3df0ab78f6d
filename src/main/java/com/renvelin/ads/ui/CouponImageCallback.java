package com.renvelin.ads.ui;

import android.graphics.drawable.BitmapDrawable;

import com.renvelin.ads.csdata.AsyncImageLoader;

/** The coupon's big picture, once fetched, in place of the progress dialog. */
class CouponImageCallback implements AsyncImageLoader.ImageCallback {
	private final CouponDetailActivity activity;

	CouponImageCallback(CouponDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void imageLoaded(BitmapDrawable drawable, String url) {
		activity.progressDialog.dismiss();
		if (drawable != null) {
			activity.iconView.setImageDrawable(drawable);
		}
	}
}
