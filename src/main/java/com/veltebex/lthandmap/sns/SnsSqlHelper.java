package com.veltebex.lthandmap.sns;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The favourites database sns.db: table favorite (places; operation "add"/"del" marks a change not
 * yet synced, "" a synced row) and table coupon (coupons kept from the ads screens).
 */
public class SnsSqlHelper extends SQLiteOpenHelper {
	public static final int INVALID_COUNT = -1;

	public SnsSqlHelper(Context context) {
		super(context, "sns.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE favorite (id TEXT PRIMARY KEY, name TEXT, address TEXT, city TEXT, lat INTEGER, lng INTEGER, operation TEXT)");
		db.execSQL("CREATE TABLE coupon (id TEXT PRIMARY KEY, name TEXT, address TEXT, city TEXT, lat INTEGER, lng INTEGER, type TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The first column of the query's first row, INVALID_COUNT without a row. */
	int count(String sql, String... args) {
		Cursor c = getReadableDatabase().rawQuery(sql, args);
		int count = c.moveToFirst() ? c.getInt(0) : INVALID_COUNT;
		c.close();
		return count;
	}

	public static String getPoiCountSql(Context context) {
		return "SELECT COUNT(*) FROM favorite WHERE operation != 'del'";
	}

	public static String getCouponCountSql(Context context) {
		return "SELECT COUNT(*) FROM coupon";
	}
}
