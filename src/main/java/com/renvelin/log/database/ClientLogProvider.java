/*
 * Exposes log_table in log.db as a content provider. A URI with path log addresses all rows and
 * log/<id> a single row. update and delete turn the id into an _id clause through buildSelection,
 * while query adds it with appendWhere. Each write notifies observers of the affected URI.
 */
package com.renvelin.log.database;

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

import com.renvelin.ads.csdata.AdsLogger;

public class ClientLogProvider extends ContentProvider {
	/**
	 * Codes: 1 for the whole table, 2 for one row whose numeric id is path segment 1.
	 */
	private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		uriMatcher.addURI("com.renvelin.log.database.logprovider", "log",
				1);
		uriMatcher.addURI("com.renvelin.log.database.logprovider", "log/#",
				2);
	}

	private LogDbHelper dbHelper;

	/**
	 * Code 1 keeps the caller's selection as is; code 2 prefixes the row id, e.g. log/7 with
	 * selection level=2 gives _id=7 AND (level=2), and with no selection just _id=7. Unknown URIs
	 * throw.
	 */
	private String buildSelection(Uri uri, String selection) {
		String extra = (TextUtils.isEmpty(selection)) ? "" : " AND ("
				+ selection + ")";
		switch (uriMatcher.match(uri)) {
		case 1:
			break;
		case 2:
			selection = "_id="
					+ uri.getPathSegments().get(1) + extra;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return selection;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		selection = buildSelection(uri, selection);
		int count = db.delete("log_table", selection,
				selectionArgs);
		// Observers of the URI, such as cursors from query, are told the rows changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (uriMatcher.match(uri)) {
		case 1:
			type = "vnd.android.cursor.dir";
			break;
		case 2:
			type = "vnd.android.cursor.item";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri rs = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Null values are logged and null is returned; a failed insert (row id -1) throws instead.
		if(initialValues == null){
			 AdsLogger.warn("LogProvider",
			 "Initial values is null");
		} else {
			long rowId = db.insert("log_table", null,
					initialValues);
			if (rowId != -1) {
				// The returned URI is built on LogContract.CONTENT_URI, not on the URI passed in.
				rs = ContentUris.withAppendedId(LogContract.CONTENT_URI,
						rowId);
				getContext().getContentResolver().notifyChange(rs, null);
			} else {
				throw new SQLException("Failed to insert row into " + uri);
			}
		}
		return rs;

	}

	@Override
	public boolean onCreate() {
		dbHelper = new LogDbHelper(getContext(), "log.db", null,
				1);
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("log_table");
		// Unlike buildSelection, unmatched URIs are not rejected here and query the whole table.
		switch (uriMatcher.match(uri)) {
		case 2:
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			break;
		default:
			break;
		}
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
		// Lets cursors on this URI be refreshed when the write methods call notifyChange.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		selection = buildSelection(uri, selection);
		int count = db.update("log_table", values, selection,
				selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
