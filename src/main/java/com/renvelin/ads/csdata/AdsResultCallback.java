package com.renvelin.ads.csdata;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renvelin.lbswm.api.ApiRequest;

/**
 * An ads reply shown on TestAdsActivity: the names of the items under the key, or the server's
 * message when the reply failed or has no items to list.
 */
class AdsResultCallback extends Handler {
	final TestAdsActivity activity;
	private final String key;

	AdsResultCallback(TestAdsActivity activity, String key) {
		this.activity = activity;
		this.key = key;
	}

	void onItems(Bundle[] items) {
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle reply = msg.getData();
		if (!ApiRequest.isSuccess(reply) || key == null) {
			activity.resultView.setText(ApiRequest.getResultCode(reply) + " " + ApiRequest.getResultMessage(reply));
			return;
		}
		Bundle[] items = AdsRequester.items(ApiRequest.getData(reply), key);
		onItems(items);
		StringBuilder text = new StringBuilder(key + ": " + items.length);
		for (Bundle item : items) {
			text.append('\n').append(item.getString("str_name"));
		}
		activity.resultView.setText(text);
	}
}
