package com.renvelin.lbswm.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * appinfo_table: one row per app of the store, keyed by its id. version/size/ds are the app as
 * downloaded (ds = bytes so far), n_* its newer version; state is DialogUtils.getAppState's.
 */
public class AppInfoDbHelper extends SQLiteOpenHelper {

	public AppInfoDbHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE appinfo_table (_id INTEGER PRIMARY KEY, name TEXT, version TEXT, intro TEXT,"
				+ " urls TEXT, keyword TEXT, level INTEGER DEFAULT 0, size INTEGER DEFAULT 0, ds INTEGER DEFAULT 0,"
				+ " n_id INTEGER DEFAULT -1, n_version TEXT, n_size INTEGER DEFAULT 0, n_ds INTEGER DEFAULT 0,"
				+ " state INTEGER DEFAULT 0, file TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS appinfo_table");
		onCreate(db);
	}
}
