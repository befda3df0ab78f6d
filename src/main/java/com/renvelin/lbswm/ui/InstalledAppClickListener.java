package com.renvelin.lbswm.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * The app picked is bound to the shortcut the list was opened for.
 */
public class InstalledAppClickListener implements AdapterView.OnItemClickListener {
	private final InstalledAppListActivity activity;

	public InstalledAppClickListener(InstalledAppListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.handleShortcutSelection(position, activity.shortcutId, true);
	}
}
