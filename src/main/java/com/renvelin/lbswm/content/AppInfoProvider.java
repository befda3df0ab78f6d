/*
 * Serves the SQLite table appinfo_table in appinfo.db through a content provider that matches one
 * URI for the whole table and one for a single row by numeric id. For update and delete,
 * buildSelection turns an item URI into an _id condition joined to the caller's selection; query
 * adds that condition through the query builder instead. The helper made in onCreate backs every
 * call, and each write notifies observers of its URI so cursors from query can reload.
 */
package com.renvelin.lbswm.content;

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

public class AppInfoProvider extends ContentProvider {
	
	private AppInfoDbHelper dbHelper;
	
	private static final int APP_INFO = 1;
	private static final int APP_INFO_ITEM = 2;
	
	private static UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.renvelin.lbswm.content.appinfoprovider", "appinfo", APP_INFO);
		uriMatcher.addURI("com.renvelin.lbswm.content.appinfoprovider", "appinfo/#", APP_INFO_ITEM);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String table = "appinfo_table";
		// With the collection URI and an empty or null selection, no where clause reaches
		// SQLiteDatabase.delete, so every row is removed; unknown URIs throw in buildSelection
		// before the delete.
		selection = buildSelection(uri, selection);
		
		int ret = db.delete(table, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return ret;
	}

	@Override
	public String getType(Uri uri) {		
		switch (uriMatcher.match(uri)) {
		case APP_INFO:
			return "vnd.android.cursor.dir";
		case APP_INFO_ITEM:
			return "vnd.android.cursor.item";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri resultUri = null;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String table = "appinfo_table";
		// Null values are only logged: nothing is inserted or notified and null is returned.
		if (values == null) {
			AdsLogger.log(AppInfoProvider.class.getSimpleName(), "Initial values is null");
		} else {
			long ret = db.insert(table, null, values);
			if (ret == -1) {
				throw new SQLException("Failed to insert row into " + uri);
			}		
			// The new row id is appended to AppInfoContract.CONTENT_URI, so row 12 is reported and
			// notified as that URI plus /12.
			resultUri = ContentUris.withAppendedId(AppInfoContract.CONTENT_URI, ret);
			getContext().getContentResolver().notifyChange(resultUri, null);
		}
		
		return resultUri;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new AppInfoDbHelper(getContext(), "appinfo.db", null, 7);
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();	
		qb.setTables("appinfo_table");
		
		// URI switch the query
		switch(uriMatcher.match(uri)) {
			case APP_INFO:
				break;
			case APP_INFO_ITEM:
				// Segment 0 is "appinfo" and segment 1 the id, so appinfo/5 adds _id=5, which the
				// builder ANDs with the caller's selection.
				String id = uri.getPathSegments().get(1);
				qb.appendWhere("_id=" + id);
				break;
		}
		
		Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String table = "appinfo_table";
		
		selection = buildSelection(uri, selection);
		int ret = db.update(table, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return ret;
	}
	
	/**
	 * For an item URI the id condition leads and the caller's selection is ANDed in parentheses,
	 * so an OR inside it cannot widen the match: appinfo/5 with "name=?" gives "_id=5 AND
	 * (name=?)", and with no selection just "_id=5". The collection URI keeps the caller's
	 * selection unchanged.
	 */
	private String buildSelection(Uri uri, String selection) {
		
		String where;
		if (TextUtils.isEmpty(selection)) {
			where = "";
		} else {
			where = " AND (" + selection + ")";
		}
		
		switch(uriMatcher.match(uri)) {
			case APP_INFO_ITEM:
				String id = uri.getPathSegments().get(1);
				selection = "_id=" + id + where;		
				break;
			case APP_INFO:
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		return selection;
	}

}
