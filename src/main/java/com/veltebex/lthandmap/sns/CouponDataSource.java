/*
 * Reads, keeps and deletes rows of the coupon table through SnsSqlHelper; each read builds fresh
 * Coupon objects from the cursor.
 */
package com.veltebex.lthandmap.sns;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** The kept coupons (table coupon of sns.db). */
public class CouponDataSource implements SnsDataSource {
	private final SnsSqlHelper helper;

	public CouponDataSource(Context context) {
		helper = new SnsSqlHelper(context);
	}

	public List<Coupon> queryAll() {
		return query(null);
	}

	/**
	 * A null id returns every coupon; otherwise only rows whose id matches, passed as a bound
	 * argument.
	 */
	List<Coupon> query(String id) {
		List<Coupon> coupons = new ArrayList<Coupon>();
		// Ordered by rowid, so coupons come back in the order their rows were written.
		Cursor c = helper.getReadableDatabase().query("coupon", null, id == null ? null : "id = ?",
				id == null ? null : new String[] { id }, null, null, "rowid");
		while (c.moveToNext()) {
			Coupon coupon = new Coupon();
			// getColumnIndexOrThrow throws if the table lacks a column, so every column read here
			// must exist.
			coupon.id = c.getString(c.getColumnIndexOrThrow("id"));
			coupon.name = c.getString(c.getColumnIndexOrThrow("name"));
			coupon.address = c.getString(c.getColumnIndexOrThrow("address"));
			coupon.city = c.getString(c.getColumnIndexOrThrow("city"));
			coupon.lat = c.getInt(c.getColumnIndexOrThrow("lat"));
			coupon.lng = c.getInt(c.getColumnIndexOrThrow("lng"));
			coupon.type = c.getString(c.getColumnIndexOrThrow("type"));
			coupons.add(coupon);
		}
		c.close();
		return coupons;
	}

	/** Keeps a coupon; one kept already under its id is replaced. */
	public void insert(String id, String name, String address, int lat, int lng, String type) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("name", name);
		values.put("address", address);
		values.put("lat", lat);
		values.put("lng", lng);
		values.put("type", type);
		helper.getWritableDatabase().insertWithOnConflict("coupon", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	@Override
	public int queryCount(String sql) {
		// The SQL is passed unchanged to the helper's count.
		return helper.count(sql);
	}

	@Override
	public void execute(String command, String id) {
		// Only "del" does anything, deleting by id; any other command is ignored.
		if ("del".equals(command)) {
			helper.getWritableDatabase().delete("coupon", "id = ?", new String[] { id });
		}
	}
}
