/*
 * Creates and upgrades the busedit table, which holds each stored place text with an autoincrement
 * id. Reading and writing the table happen elsewhere.
 */
package com.veltebex.lthandmap.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The typed places of the route and search screens: table busedit(_id, bus_point).
 */
public class BusEditDbHelper extends SQLiteOpenHelper {

	/**
	 * The caller chooses the database file name and version.
	 */
	public BusEditDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE busedit (_id INTEGER PRIMARY KEY AUTOINCREMENT, bus_point TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops every stored place before the table is created again.
		db.execSQL("DROP TABLE IF EXISTS busedit");
		onCreate(db);
	}
}
