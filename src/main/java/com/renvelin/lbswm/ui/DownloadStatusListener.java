/*
 * Shows a short toast with the file name and info text of each download status broadcast; the
 * status code is not shown.
 */
package com.renvelin.lbswm.ui;

import android.widget.Toast;

/**
 * The store's main screen tells how a download ended.
 */
public class DownloadStatusListener implements DownloadStatusReceiver.Listener {
	private final UiMainActivity activity;

	public DownloadStatusListener(UiMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStatus(String fileName, int status, String info) {
		// A null name or info is shown as the text "null" by the string concatenation.
		Toast.makeText(activity, fileName + " " + info, Toast.LENGTH_SHORT).show();
	}
}
