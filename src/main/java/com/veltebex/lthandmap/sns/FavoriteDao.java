/*
 * Keeps favourite places in the favorite table, where each row's operation column records a change
 * still waiting for the server. insert, delete and the query methods work only on local rows. sync
 * sends every pending row, and only when the server answers with code 0 does it swap the whole
 * table for the server's list, marking each row as synced. Queries hide rows waiting for deletion,
 * so the screens see the favourites as they will be after the next sync.
 */
package com.veltebex.lthandmap.sns;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.veltebex.lthandmap.login.session.LoginSession;
import com.welnelio.elocal.R;
import com.welnelio.elocal.http.MyHttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The favourite places, kept in sns.db and synced with the member's favourites on the server
 * (request 40): local changes wait as operation "add" or "del" until the next sync, whose answer
 * replaces the table. syncResult is 0 after a successful sync.
 */
public class FavoriteDao implements SnsDataSource {
	private final Context context;
	private final SnsSqlHelper helper;
	/**
	 * Stays -1 until a sync has run; after that it holds the server's result code, or -1 when the
	 * request or reply failed.
	 */
	public int syncResult = -1;

	public FavoriteDao(Context context) {
		this.context = context;
		this.helper = new SnsSqlHelper(context);
	}

	public boolean exists(String id) {
		// Rows marked "del" count as absent, so insert accepts an id whose deletion is still
		// waiting for sync.
		return helper.count("SELECT COUNT(*) FROM favorite WHERE operation != 'del' AND id = ?", id) > 0;
	}

	/** A change not yet synced is dropped; a synced favourite waits for the sync as "del". */
	public void delete(String id) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The "add" rows are removed first, so the update below marks only rows the server already
		// knows. For example, a favourite added and then deleted before any sync leaves no row at
		// all.
		db.delete("favorite", "id = ? AND operation = 'add'", new String[] { id });
		ContentValues values = new ContentValues();
		values.put("operation", "del");
		db.update("favorite", values, "id = ?", new String[] { id });
	}

	public boolean insert(FavoriteItem item) {
		// Nothing is written and false is returned when a live row with this id already exists.
		if (exists(item.getId())) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("id", item.getId());
		values.put("name", item.getName());
		values.put("address", item.getAddress());
		values.put("city", item.getCityName());
		values.put("lat", item.getLat());
		values.put("lng", item.getLng());
		// The stored operation is whatever the item carries; sync stores "" so those rows are not
		// sent again.
		values.put("operation", item.getOperation());
		helper.getWritableDatabase().replace("favorite", null, values);
		return true;
	}

	public List<FavoriteItem> queryAll() {
		// Returns live favourites only, in rowid order; rows waiting for deletion are hidden.
		return query("operation != 'del'");
	}

	public List<FavoriteItem> getAll() {
		return queryAll();
	}

	private List<FavoriteItem> query(String where) {
		List<FavoriteItem> items = new ArrayList<FavoriteItem>();
		Cursor c = helper.getReadableDatabase().query("favorite", null, where, null, null, null, "rowid");
		while (c.moveToNext()) {
			FavoriteItem item = new FavoriteItem();
			item.setId(c.getString(c.getColumnIndexOrThrow("id")));
			item.setName(c.getString(c.getColumnIndexOrThrow("name")));
			item.setAddress(c.getString(c.getColumnIndexOrThrow("address")));
			item.setCity(c.getString(c.getColumnIndexOrThrow("city")));
			item.setLat(c.getInt(c.getColumnIndexOrThrow("lat")));
			item.setLng(c.getInt(c.getColumnIndexOrThrow("lng")));
			item.setOperation(c.getString(c.getColumnIndexOrThrow("operation")));
			items.add(item);
		}
		c.close();
		return items;
	}

	/** Sends the waiting changes and takes the server's list; runs on a worker thread. */
	public void sync() {
		try {
			JSONObject changes = new JSONObject();
			// Only rows with a pending operation go out. Keys run "0", "1" and so on, because
			// changes.length() grows by one per put; three pending rows become "0", "1" and "2".
			for (FavoriteItem item : query("operation != ''")) {
				changes.put(String.valueOf(changes.length()), new JSONObject().put("str_id", item.getId())
						.put("str_name", item.getName()).put("str_address", item.getAddress())
						.put("str_city", item.getCityName()).put("int_lat", item.getLat()).put("int_lng", item.getLng())
						.put("str_operation", item.getOperation()));
			}
			JSONObject request = new JSONObject().put("str_user_id", LoginSession.getUserId()).put("items", changes);
			// The request is posted as UTF-8 JSON to the API URL with code=40, and the reply body
			// is parsed as a JSON object.
			JSONObject reply = new JSONObject(MyHttpHelper.doPostBytes(context, context.getString(R.string.api_request_url)
					+ "?code=40", "application/json; charset=UTF-8", request.toString().getBytes("UTF-8")));
			// A reply without int_result_code throws and ends at -1 through the catch; any other
			// nonzero code is kept as it is and the table is left untouched.
			syncResult = reply.getInt("int_result_code");
			if (syncResult == 0) {
				JSONArray favorites = reply.getJSONObject("body").getJSONArray("array_favorites");
				SQLiteDatabase db = helper.getWritableDatabase();
				// Clearing and refilling happen in one transaction, so a failure partway, such as
				// an entry without str_id, rolls back and the old rows keep their pending changes.
				db.beginTransaction();
				try {
					db.delete("favorite", null, null);
					for (int i = 0; i < favorites.length(); i++) {
						JSONObject f = favorites.getJSONObject(i);
						FavoriteItem item = new FavoriteItem();
						item.setId(f.getString("str_id"));
						item.setName(f.optString("str_name"));
						item.setAddress(f.optString("str_address"));
						item.setCity(f.optString("str_city"));
						// A missing position is stored as 0 by optInt, and missing texts as "" by
						// optString.
						item.setLat(f.optInt("int_lat"));
						item.setLng(f.optInt("int_lng"));
						item.setOperation("");
						// The exists check inside insert skips a repeated str_id in the reply, so
						// the first entry wins.
						insert(item);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		} catch (Exception e) {
			// This is also reached after syncResult was set to 0 if the reply body cannot be read,
			// so 0 here means the table really was replaced.
			syncResult = -1;
		}
	}

	@Override
	public int queryCount(String sql) {
		return helper.count(sql);
	}

	@Override
	public void execute(String command, String id) {
		// Only "del" is acted on, through delete's pending-change rules; other commands are
		// ignored.
		if ("del".equals(command)) {
			delete(id);
		}
	}
}
