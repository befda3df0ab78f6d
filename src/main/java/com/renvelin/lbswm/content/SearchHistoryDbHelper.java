/*
 * Opens searchhistory.db at schema version 1: onCreate makes both keyword tables with
 * autoincrement ids, and onUpgrade rebuilds them empty.
 */
package com.renvelin.lbswm.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * searchhistory.db: the store's keywords (appsearchhistory_table.history) and the map screens'
 * station keywords (stationsearchhistory_table.content).
 */
public class SearchHistoryDbHelper extends SQLiteOpenHelper {

	public SearchHistoryDbHelper(Context context) {
		super(context, "searchhistory.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT never reuses an _id, so a larger _id is always a later keyword.
		db.execSQL("CREATE TABLE appsearchhistory_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, history TEXT)");
		db.execSQL("CREATE TABLE stationsearchhistory_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade keeps no history: raising the version clears the keywords of both tables.
		db.execSQL("DROP TABLE IF EXISTS appsearchhistory_table");
		db.execSQL("DROP TABLE IF EXISTS stationsearchhistory_table");
		onCreate(db);
	}
}
