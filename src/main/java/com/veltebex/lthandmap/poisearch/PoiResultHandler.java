/*
 * Maps each message code to one UI change on the result screen; codes it does not know are
 * ignored.
 */
package com.veltebex.lthandmap.poisearch;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.welnelio.elocal.R;

/** The result list's title, and the loading row while a further page comes. */
class PoiResultHandler extends Handler {

	private final PoiInfoListActivity activity;

	PoiResultHandler(PoiInfoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == activity.MSG_SET_TITLE) {
			// The title text comes from the message's data bundle under "title".
			activity.titleView.setText(msg.getData().getString("title"));
		} else if (msg.what == activity.MSG_LOAD_MORE) {
			activity.loadingFlag = true;
			// The count check means repeated load-more messages add only one footer; false makes
			// the footer unselectable.
			if (activity.listView.getFooterViewsCount() == 0) {
				activity.listView.addFooterView(activity.footerView, null, false);
			}
		} else if (msg.what == activity.MSG_SHOW_NO_RESULT) {
			Toast.makeText(activity, R.string.search_more_no_result, Toast.LENGTH_SHORT).show();
		} else if (msg.what == activity.MSG_HIDE_LOADING) {
			// LoadMorePoiTask sends this after every load attempt, whether it worked or not, which
			// clears the flag for the next load.
			activity.loadingFlag = false;
			activity.listView.removeFooterView(activity.footerView);
		}
	}
}
