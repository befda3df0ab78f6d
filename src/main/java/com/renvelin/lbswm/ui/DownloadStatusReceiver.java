/*
 * Reads the file, status and info extras of a broadcast and passes them to the single Listener
 * given when the receiver was built.
 */
package com.renvelin.lbswm.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the downloads' broadcasts (renvelin.intent.action.DOWNLOAD_STATUS, see
 * DownloadStatusNotifier) to a store screen.
 */
public class DownloadStatusReceiver extends BroadcastReceiver {

	/**
	 * Called on each broadcast this receiver is registered for.
	 */
	public interface Listener {
		void onDownloadStatus(String fileName, int status, String info);
	}

	private final Listener listener;

	public DownloadStatusReceiver(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing status comes through as 0 and missing strings as null, so listeners must
		// accept both.
		listener.onDownloadStatus(intent.getStringExtra("file"), intent.getIntExtra("status", 0),
				intent.getStringExtra("info"));
	}
}
