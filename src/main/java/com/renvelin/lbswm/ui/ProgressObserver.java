package com.renvelin.lbswm.ui;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Follows the app's record while the details screen shows it: state, buttons and progress anew.
 */
public class ProgressObserver extends ContentObserver {
	private final AppDetailsActivity activity;

	public ProgressObserver(AppDetailsActivity activity, Handler handler) {
		super(handler);
		this.activity = activity;
	}

	@Override
	public void onChange(boolean selfChange) {
		// The observed cursor holds the record as it was; registering again queries it anew.
		activity.unregisterObserver();
		activity.registerObserver();
		activity.appType = DialogUtils.getAppState(activity, activity.appId);
		activity.updateButtons(activity.appType);
		activity.updateProgressVisibility(activity.appType);
		AppDetailsActivity.refreshProgress(activity, false);
	}
}
