/*
 * Creates log_table, which holds one client log line per row with an autoincrementing id and
 * non-null text; on a version change the table is dropped and made anew, so stored lines are lost.
 */
package com.renvelin.log.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class LogDbHelper extends SQLiteOpenHelper {

	public LogDbHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE log_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, log TEXT NOT NULL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS log_table");
		onCreate(db);
	}
}
