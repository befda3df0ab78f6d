package com.veltebex.lthandmap.login.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.renvelin.ads.csdata.AsyncImageLoader;

/** The photo has been downloaded: it is saved as the user's header, then the callback runs. */
class BitmapLoadCallback implements AsyncImageLoader.ImageCallback {

	private final Context context;
	private final DelayCallback delayCallback;

	BitmapLoadCallback(Context context, DelayCallback delayCallback, AsyncImageLoader imageLoader) {
		this.context = context;
		this.delayCallback = delayCallback;
	}

	@Override
	public void imageLoaded(BitmapDrawable drawable, String url) {
		if (drawable != null) {
			UserInfoActivity.saveHeaderFile(context, UserInfoActivity.bitmapToPng(drawable.getBitmap()));
		}
		UserInfoActivity.runDelayed(context, 0, delayCallback);
	}
}
