/*
 * Turns a finished main search into either a toast or the result list, reading the keyword and
 * city from the message's bundle.
 */
package com.veltebex.lthandmap.poisearch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welnelio.elocal.R;

import java.util.List;

/** A search's first page (1003) opens the result list; no page, a message. */
class MainSearchHandler extends Handler {

	private final MainSearchActivity activity;

	MainSearchHandler(MainSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Other codes are ignored and leave the progress dialog showing.
		if (msg.what != 1003) {
			return;
		}
		activity.progressDialog.dismiss();
		List page = (List) msg.obj;
		Bundle data = msg.getData();
		// An empty page is treated the same as no page.
		if (page == null || page.isEmpty()) {
			Toast.makeText(activity, R.string.search_no_result, Toast.LENGTH_SHORT).show();
		} else {
			activity.startPoiInfoList(data.getString("keyWords"), data.getString("city"));
		}
	}
}
