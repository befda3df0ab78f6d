/*
 * Starts a download of the app the details screen shows, through the shared AppDownloadManager
 * instance.
 */
package com.renvelin.lbswm.ui;

import android.view.View;

import com.renvelin.lbswm.appdownloader.AppDownloadManager;

/**
 * Downloads the app shown.
 */
public class DownloadButtonListener implements View.OnClickListener {
	private final AppDetailsActivity activity;

	public DownloadButtonListener(AppDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// appId is read when clicked.
		AppDownloadManager.getInstance(activity).download(activity.appId, 0);
	}
}
