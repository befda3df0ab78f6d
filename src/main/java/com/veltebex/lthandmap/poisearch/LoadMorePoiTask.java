/*
 * Loads the next result page off the UI thread, then appends it to the shown list on the UI
 * thread.
 */
package com.veltebex.lthandmap.poisearch;

import android.os.AsyncTask;

import com.welnelio.elocal.VeltebexGlobalApplication;

import java.util.List;

/** The next page of the search, appended to the list. */
class LoadMorePoiTask extends AsyncTask<String, Void, List> {

	private final PoiInfoListActivity activity;
	private final VeltebexGlobalApplication app;

	LoadMorePoiTask(PoiInfoListActivity activity) {
		this.activity = activity;
		this.app = (VeltebexGlobalApplication) activity.getApplication();
	}

	@Override
	protected List doInBackground(String... params) {
		try {
			// Asks for the page after the one the application records; any failure, including a
			// missing page, yields null.
			return activity.pagedResult.getPage(app.getPoiPage() + 1);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(List page) {
		if (page == null) {
			activity.resultHandler.sendEmptyMessage(activity.MSG_SHOW_NO_RESULT);
		} else {
			activity.poiItems.addAll(page);
			// The page counter advances only after a page has arrived, so a failed load asks for
			// the same page next time.
			app.setPoiPage(app.getPoiPage() + 1);
			activity.adapter.notifyDataSetChanged();
			activity.sendTitleMessage();
		}
		// Sent in both branches, so the loading row always goes away.
		activity.resultHandler.sendEmptyMessage(activity.MSG_HIDE_LOADING);
	}
}
