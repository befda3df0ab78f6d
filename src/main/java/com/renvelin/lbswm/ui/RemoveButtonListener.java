/*
 * Passes the shown app's id to the details screen's confirmDelete when clicked.
 */
package com.renvelin.lbswm.ui;

import android.view.View;

/**
 * Asks before the app shown is removed.
 */
public class RemoveButtonListener implements View.OnClickListener {
	private final AppDetailsActivity activity;

	public RemoveButtonListener(AppDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// appId is read when clicked.
		activity.confirmDelete(activity.appId);
	}
}
