/*
 * Turns an image reply into one status line with the request number, result code and message,
 * followed by each image URL. It then has the activity's image loader fetch the first image.
 */
package com.renvelin.ads.csdata;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renvelin.lbswm.api.ApiRequest;

/** The image replies (25, 26) on TestAdsActivity: their URLs listed, the first one loaded. */
class MainHandler extends Handler {
	private final TestAdsActivity activity;

	MainHandler(TestAdsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle reply = msg.getData();
		// A failed reply has no body, so items returns an empty array and only the status line
		// shows.
		Bundle[] images = AdsRequester.items(ApiRequest.getData(reply), "array_images");
		StringBuilder text = new StringBuilder(msg.what + " " + ApiRequest.getResultCode(reply) + " "
				+ ApiRequest.getResultMessage(reply));
		for (Bundle image : images) {
			text.append('\n').append(image.getString("str_image_url"));
		}
		activity.resultView.setText(text);
		if (images.length > 0) {
			BitmapDrawable drawable = activity.imageLoader.loadDrawable(images[0].getString("str_image_url"),
					new ImageOneListener(activity));
			// A non-null result came from memory or the file cache. Otherwise ImageOneListener
			// sets the image once the download ends.
			if (drawable != null) {
				activity.imageView.setImageDrawable(drawable);
			}
		}
	}
}
