package com.renvelin.lbswm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.welnelio.elocal.R;

/**
 * A shortcut an installed app is bound to; the binding is kept in the preferences "shortcuts"
 * ("app_ID" = the app's id, "name_ID" its name).
 */
public class Shortcut {
	private final Context context;
	private final int id;

	Shortcut(Context context, int id) {
		this.context = context;
		this.id = id;
	}

	/**
	 * Binds the app at position of the list's cursor; save keeps it, notify tells it in a toast, and
	 * finish gives the list's result (extras "shortcut_id", "app_id") to the screen that opened it.
	 */
	public void bind(InstalledAppListActivity list, int position, boolean finish, boolean save, boolean notify) {
		Cursor c = list.cursor;
		if (c == null || !c.moveToPosition(position)) {
			return;
		}
		int appId = c.getInt(c.getColumnIndex("_id"));
		String name = c.getString(c.getColumnIndex("name"));
		if (save) {
			context.getSharedPreferences("shortcuts", Context.MODE_PRIVATE).edit().putInt("app_" + id, appId)
					.putString("name_" + id, name).commit();
		}
		if (notify) {
			Toast.makeText(list, list.getString(R.string.shortcut_bound, name), Toast.LENGTH_SHORT).show();
		}
		if (finish) {
			list.setResult(Activity.RESULT_OK, new Intent().putExtra("shortcut_id", id).putExtra("app_id", appId));
		}
	}
}
