/*
 * Creates the SQLite table behind the image cache: one row for each cached file, with a unique uri
 * and a required path.
 */
package com.renvelin.ads.csdata;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDbHelper extends SQLiteOpenHelper {

	public CacheDbHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE cacheinfo_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT UNIQUE,"
				+ " file_path TEXT NOT NULL, size INTEGER, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any change of version drops the table, losing every row that points to a cached file,
		// then recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS cacheinfo_table");
		onCreate(db);
	}
}
