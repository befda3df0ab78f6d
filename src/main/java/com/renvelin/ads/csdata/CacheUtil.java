package com.renvelin.ads.csdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The files of the image cache, kept under the app's cache directory and listed in CacheProvider;
 * trimming drops the least recently used files until the cache holds at most 4 MiB.
 */
public class CacheUtil {
	private static final int CACHE_THRESHOLD = 4194304;

	/** The cached file of the url, or null when it is not cached. */
	public static String getCachePath(Context context, String url) {
		Cursor c = context.getContentResolver().query(CacheUris.CONTENT_URI, new String[] { "_id", "file_path" },
				"uri = ?", new String[] { url }, null);
		if (c == null) {
			return null;
		}
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			ContentValues used = new ContentValues();
			used.put("time", System.currentTimeMillis());
			context.getContentResolver().update(CacheUris.CONTENT_URI, used, "_id = ?",
					new String[] { c.getString(0) });
			return c.getString(1);
		} finally {
			c.close();
		}
	}

	/** Stores the bytes fetched from the url as its cached file. */
	static void put(Context context, String url, byte[] data) throws IOException {
		context.getContentResolver().delete(CacheUris.CONTENT_URI, "uri = ?", new String[] { url });
		File dir = new File(context.getCacheDir(), "ads");
		dir.mkdirs();
		File file = new File(dir, Integer.toHexString(url.hashCode()) + "_" + data.length);
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		ContentValues values = new ContentValues();
		values.put("uri", url);
		values.put("file_path", file.getAbsolutePath());
		values.put("size", data.length);
		values.put("time", System.currentTimeMillis());
		context.getContentResolver().insert(CacheUris.CONTENT_URI, values);
	}

	public static void cleanCache(Context context) {
		context.getContentResolver().delete(CacheUris.CONTENT_URI, null, null);
	}

	public static int getCacheSize(Context context) {
		Cursor c = context.getContentResolver().query(CacheUris.CONTENT_URI, new String[] { "size" }, null, null,
				null);
		int size = 0;
		if (c != null) {
			while (c.moveToNext()) {
				size += c.getInt(0);
			}
			c.close();
		}
		return size;
	}

	public static void trimCache(Context context) {
		int size = getCacheSize(context);
		Cursor c = context.getContentResolver().query(CacheUris.CONTENT_URI, new String[] { "_id", "size" }, null,
				null, "time");
		if (c == null) {
			return;
		}
		try {
			while (size > CACHE_THRESHOLD && c.moveToNext()) {
				context.getContentResolver().delete(CacheUris.CONTENT_URI, "_id = ?",
						new String[] { c.getString(0) });
				size -= c.getInt(1);
			}
		} finally {
			c.close();
		}
	}
}
