/*
 * Shows a short toast saying a download was queued, either plain or naming its title.
 */
package com.renvelin.lbswm.ui;

import android.content.Context;
import android.widget.Toast;

import com.welnelio.elocal.R;

/**
 * Tells that a download was added to the queue.
 */
public class DownloadToast {

	/**
	 * The toast text is the same for every lbsId.
	 */
	public static void show(Context context, int lbsId) {
		Toast.makeText(context, R.string.download_toast_added, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The title is placed into the download_toast_title format string.
	 */
	public static void show(Context context, int lbsId, String title) {
		Toast.makeText(context, context.getString(R.string.download_toast_title, title), Toast.LENGTH_SHORT).show();
	}
}
