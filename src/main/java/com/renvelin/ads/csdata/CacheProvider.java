/*
 * Exposes the SQLite table cacheinfo_table through a content provider with authority
 * com.renvelin.ads.cacheprovider, accepting the whole-table path cacheinfo (code 1) and a
 * single-row path cacheinfo/<id> (code 2). Reads go through query, which narrows code 2 to that
 * _id; update and delete build the same narrowing with buildSelection. delete runs query first so
 * that each matched row's file at file_path is removed from disk before the row itself. Every
 * write notifies resolver observers, and onCreate must have built dbHelper before any other call.
 */
package com.renvelin.ads.csdata;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class CacheProvider extends ContentProvider {
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	// Used to open the SQLite database
	private CacheDbHelper dbHelper;

	static {
		uriMatcher.addURI("com.renvelin.ads.cacheprovider", "cacheinfo",
				1);
		uriMatcher.addURI("com.renvelin.ads.cacheprovider", "cacheinfo/#",
				2);
	}

	// Returns an appropriate WHERE-clause selection
	private String buildSelection(Uri uri, String selection) {
		// Code 1 passes the caller's selection through unchanged; code 2 prefixes the id from the
		// second path segment, so cacheinfo/7 with selection "uri=?" yields "_id=7 AND (uri=?)",
		// and an empty selection yields just "_id=7".
		String selectionString = TextUtils.isEmpty(selection) ? "" : " AND ("
				+ selection + ")";
		switch (uriMatcher.match(uri)) {
		case 1:
			return selection;
		case 2:
			String id = uri.getPathSegments().get(1);
			selection = "_id=" + id + selectionString;
			return selection;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db;
		db = dbHelper.getWritableDatabase();
		AdsLogger.debug("CacheProvider", "delete" + uri.toString());
		// Uses the same uri and selection as the row delete below, so the files removed match the
		// rows removed; a null projection returns all columns, including file_path and uri. query
		// returns null on any exception, and then only the rows are deleted.
		Cursor c = query(uri, null, selection, selectionArgs, null);
		if (c != null) {
			int count = c.getCount();
			if (count > 0) {
				c.moveToFirst();
				do {
					String path = c.getString(c
							.getColumnIndex("file_path"));
					File file = new File(path);
					if (file.exists()) {
						AdsLogger
								.debug("CacheProvider",
										"del "
												+ c.getString(c
														.getColumnIndex("uri")));
						AdsLogger.debug("CacheProvider", "del " + path + ",size="
								+ file.length());
						file.delete();// 删除文件
					}
				} while (c.moveToNext());
			}
			c.close();
		}

		int delCount = db.delete("cacheinfo_table",
				buildSelection(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return delCount;
	}

	@Override
	public String getType(Uri uri) {
		AdsLogger.info("CacheProvider", uri.toString());
		switch (uriMatcher.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir";
		case 2:
			return "vnd.android.cursor.item";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		SQLiteDatabase db;
		Uri insertUri = null;

		db = dbHelper.getWritableDatabase();

		// Null values insert nothing and return null rather than throwing.
		if (initialValues == null) {
			AdsLogger.warn("CacheProvider", "Initial values is null");
		} else {
			long rowId = db.insert("cacheinfo_table", null,
					initialValues);
			if (rowId == -1)
				throw new SQLException("Failed to insert row into " + uri);
			else {
				// The returned URI is built from CacheUris.CONTENT_URI and the new row id, not
				// from the uri passed in.
				insertUri = ContentUris.withAppendedId(
						CacheUris.CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(insertUri, null);
			}
		}
		return insertUri;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new CacheDbHelper(getContext(), "cacheinfo.db", null,
				3);
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db;
		SQLiteQueryBuilder qb;
		Cursor c = null;
		try {
			db = dbHelper.getReadableDatabase();
			qb = new SQLiteQueryBuilder();
			qb.setTables("cacheinfo_table");

			// Unlike buildSelection, an unmatched URI is not rejected here and queries the whole
			// table; for code 2 the builder combines the _id filter with the caller's selection.
			switch (uriMatcher.match(uri)) {
			case 2:
				String id = uri.getPathSegments().get(1);
				qb.appendWhere("_id=" + id);
				break;
			default:
				break;
			}

			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);

			c.setNotificationUri(getContext().getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db;
		db = dbHelper.getWritableDatabase();
		int updateCount = db.update("cacheinfo_table", values,
				buildSelection(uri, selection), selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return updateCount;
	}
}
