package com.renvelin.lbswm.ui;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.welnelio.elocal.R;

/**
 * Rows of app records: name, version and introduction. It follows the provider's changes.
 */
public class InstalledAppAdapter extends SimpleCursorAdapter {

	public InstalledAppAdapter(Context context, Cursor c) {
		super(context, R.layout.loong_app_list_item, c, new String[] { "name", "version", "intro" },
				new int[] { R.id.app_item_name, R.id.app_item_version, R.id.app_item_intro },
				FLAG_AUTO_REQUERY);
	}
}
