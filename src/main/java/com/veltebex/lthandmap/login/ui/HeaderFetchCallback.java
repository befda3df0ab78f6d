package com.veltebex.lthandmap.login.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renvelin.lbswm.api.ApiRequest;

/**
 * The photo reply (19): its picture is loaded and saved; the callback runs once it is saved, at
 * once when there is nothing to wait for.
 */
class HeaderFetchCallback extends Handler {

	private final Context context;
	private final DelayCallback delayCallback;

	HeaderFetchCallback(Context context, DelayCallback delayCallback) {
		this.context = context;
		this.delayCallback = delayCallback;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle body = ApiRequest.getData(msg.getData());
		Bundle photos = body == null ? null : body.getBundle("array_photo");
		if (photos != null && photos.size() > 0) {
			UserInfoActivity.loadPhotoFromBundle(context, body, delayCallback);
			if (!context.getFileStreamPath(UserInfoActivity.DEFAULT_HEADER_FILE).exists()) {
				// still loading: BitmapLoadCallback runs the callback
				return;
			}
		}
		UserInfoActivity.runDelayed(context, 0, delayCallback);
	}
}
