/*
 * Keeps recent search keywords in one SQLite table keyed by keyword, with a time and a type
 * column, and opens it through one shared helper object. insert re-adds an existing keyword so it
 * gets the new time, then trims the oldest rows so the table never holds more than ROW_COUNT rows.
 * select returns every row newest first, and the caller must close the returned cursor. The
 * *_INDEX constants follow the column order of CREATE TABLE, because select asks for all columns.
 */
package com.welnelio.elocal.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SearchHistoryDBHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "restaurant_search_history.db";
	/**
	 * Created on the first getInstance call and reused afterwards, so every caller shares one
	 * SQLiteOpenHelper.
	 */
	private static SearchHistoryDBHelper instance;
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "restaurant_search_history";
	private static final String KEYWORD = "keyword";
	private static final String TIME = "time";
	private static final String TYPE = "type";
	/**
	 * Positions in select's cursor: keyword, then time, then type.
	 */
	public static final int KEYWORD_INDEX = 0;
	public static final int TIME_INDEX = 1;
	public static final int TYPE_INDEX = 2;

	// 用于清除历史记录，保留主要历史记录条数
	private final int ROW_COUNT = 10;

	private SearchHistoryDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static SearchHistoryDBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SearchHistoryDBHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		// Because keyword is the primary key, a second row with the same keyword cannot be stored.
		// This is why insert deletes an existing match first.
		database.execSQL("CREATE TABLE " + TABLE_NAME + " (" + KEYWORD
				+ " TEXT PRIMARY KEY," + TIME + " TEXT," + TYPE + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and every saved keyword, then rebuilds an empty
		// table.
		String sql = "drop table if exists " + TABLE_NAME;
		db.execSQL(sql);
		onCreate(db);
	}

	public void deleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
	}

	public Cursor select() {
		SQLiteDatabase db = this.getReadableDatabase();
		// TIME is a TEXT column, so this order compares strings. It matches numeric order only
		// while all stored times have the same number of digits.
		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, TIME
				+ " DESC");
		return cursor;
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails.
	 */
	public long insert(String keyWoard, String type, long time) {
		ContentValues cv = new ContentValues();
		cv.put(KEYWORD, keyWoard);
		cv.put(TIME, "" + time);
		cv.put(TYPE, type);
		SQLiteDatabase db = this.getWritableDatabase();
		// 先查询，看是否存在，如果存在就先删除，重新插入以更新时间
		String[] selectionArgs = { keyWoard };
		Cursor c = db.query(TABLE_NAME, null, KEYWORD + "=?", selectionArgs,
				null, null, null);
		if (c != null && c.getCount() > 0) {
			String whereClause = KEYWORD + " = ?";
			db.delete(TABLE_NAME, whereClause, selectionArgs);
		}
		c.close();

		// 如果插入前记录条数太多，清除记录行,只保留 ROW_COUNT 条数据
		String[] projection = { "COUNT(*)" };
		c = db.query(TABLE_NAME, projection, null, null, null, null, null);
		if (c != null && c.getCount() > 0) {
			if (c.moveToFirst()) {
				int rowCount = c.getInt(0);
				if (rowCount >= ROW_COUNT) {
					// LIMIT is appended to the ORDER BY text to pick the oldest rows. Example: 12
					// rows gives LIMIT 3, which deletes 3 rows and leaves 9, and the insert then
					// brings the table to 10.
					String sortOrder = TIME + " LIMIT " + (rowCount - ROW_COUNT + 1);
					projection = new String[] { KEYWORD };
					c.close();
					c = db.query(TABLE_NAME, projection, null, null, null, null, sortOrder);
					if (c != null && c.getCount() > 0) {
						// 关键字作为参数绑定，避免引号等字符破坏语句
						String keywords = "";
						String[] keywordArgs = new String[c.getCount()];
						int i = 0;
						for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
							keywordArgs[i++] = String.valueOf(c.getString(0));
							keywords += "?,";
						}
						// The loop adds one "?," per keyword, so the last comma is removed.
						// Example: "?,?,?," becomes "?,?,?".
						if (keywords != null && keywords.endsWith(",")) {
							keywords = keywords.substring(0, keywords
									.length() - 1);
						}
						db.delete(TABLE_NAME, KEYWORD + " IN (" + keywords
								+ ")", keywordArgs);
					}
				}
			}
		}
		if (c != null) {
			c.close();
		}
		// By now the same keyword is gone and room has been made, so this insert does not hit the
		// primary key or the size limit.
		return db.insert(TABLE_NAME, null, cv);
	}

}
