package com.veltebex.lthandmap.login.ui;

import android.content.DialogInterface;

/** Giving up the loading leaves the screen, whose onDestroy cancels the task. */
class LoadCancelListener implements DialogInterface.OnCancelListener {

	private final GourmetCardListActivity activity;

	LoadCancelListener(GourmetCardListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
