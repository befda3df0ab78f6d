/*
 * Closes the installed-app list when clicked; no result is set here, so nothing is bound.
 */
package com.renvelin.lbswm.ui;

import android.view.View;

/**
 * Leaves the list without binding an app.
 */
public class InstalledAppButtonListener implements View.OnClickListener {
	private final InstalledAppListActivity activity;

	public InstalledAppButtonListener(InstalledAppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
