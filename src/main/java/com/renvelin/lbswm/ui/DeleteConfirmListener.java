package com.renvelin.lbswm.ui;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.renvelin.lbswm.content.AppContent;

/**
 * Removes the app: its record goes back to not downloaded and the system's uninstaller is opened
 * on its package.
 */
public class DeleteConfirmListener implements DialogInterface.OnClickListener {
	private final AppDetailsActivity activity;
	private final int appId;

	public DeleteConfirmListener(AppDetailsActivity activity, int appId) {
		this.activity = activity;
		this.appId = appId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ContentValues values = new ContentValues();
		values.put("state", 0);
		values.put("ds", 0);
		activity.getContentResolver().update(AppContent.appUri(appId), values, null, null);
		if (activity.packageName != null) {
			activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + activity.packageName)));
		}
	}
}
