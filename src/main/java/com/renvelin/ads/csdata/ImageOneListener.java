package com.renvelin.ads.csdata;

import android.graphics.drawable.BitmapDrawable;

/** Shows a fetched image in TestAdsActivity's image view, or says that it could not be had. */
class ImageOneListener implements AsyncImageLoader.ImageCallback {
	final TestAdsActivity activity;

	ImageOneListener(TestAdsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void imageLoaded(BitmapDrawable drawable, String url) {
		if (drawable != null) {
			activity.imageView.setImageDrawable(drawable);
		} else {
			activity.resultView.setText("load fail: " + url);
		}
	}
}
