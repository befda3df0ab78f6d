package com.welnelio.elocal.ui;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ObjectInputStream;
import java.util.List;

/**
 * Records kept by the older screens: JSON objects whose keys carry their type prefix (long_, str_,
 * array_), as the server's replies do.
 */
public class UiHelper {

	public static String buildRecord(String key1, String key2, String key3, String value1,
			String value2, String value3) {
		return record(new String[] { key1, key2, key3 }, new Object[] { value1, value2, value3 })
				.toString();
	}

	/**
	 * Each item is a record as buildRecord makes it; the list goes under table as an array of
	 * the primary key and the two other keys of each item.
	 */
	public static String buildRecordList(List list, String table, String primary, String key2,
			String key3) {
		JSONArray rows = new JSONArray();
		try {
			if (list != null) {
				for (Object item : list) {
					JSONObject row = new JSONObject(String.valueOf(item));
					rows.put(record(new String[] { primary, key2, key3 }, new Object[] {
							row.opt(primary), row.opt(key2), row.opt(key3) }));
				}
			}
			return new JSONObject().put(table, rows).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/** The object saved in the app's file of that name, or null if there is none. */
	public static Object loadObject(Context context, String name) {
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(name))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	private static JSONObject record(String[] keys, Object[] values) {
		JSONObject obj = new JSONObject();
		for (int i = 0; i < keys.length; i++) {
			try {
				obj.put(keys[i], values[i]);
			} catch (JSONException e) {
				// a null key is left out
			}
		}
		return obj;
	}
}
