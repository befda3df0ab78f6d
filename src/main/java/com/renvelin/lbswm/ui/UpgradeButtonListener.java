/*
 * Starts a download, through the shared download manager, of the app whose details the activity
 * shows, passing 1 as the second argument.
 */
package com.renvelin.lbswm.ui;

import android.view.View;

import com.renvelin.lbswm.appdownloader.AppDownloadManager;

/**
 * Downloads the newer version of the app shown.
 */
public class UpgradeButtonListener implements View.OnClickListener {
	private final AppDetailsActivity activity;

	public UpgradeButtonListener(AppDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		AppDownloadManager.getInstance(activity).download(activity.appId, 1);
	}
}
