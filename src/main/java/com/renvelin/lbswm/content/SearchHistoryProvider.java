/*
 * Serves two SQLite tables, appsearchhistory_table and stationsearchhistory_table, under one
 * provider authority, each with a collection URI and a numeric item URI. Every operation first
 * maps the matched URI code to its table. Item URIs become an _id condition, added through
 * buildSelection for update and delete and through the query builder for query. Inserts are
 * accepted only on collection URIs. The helper built in onCreate serves all calls, and each write
 * notifies observers of the URI so cursors from query can reload.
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

public class SearchHistoryProvider extends ContentProvider {

	/** The map screens' station keywords (column "content"); the store's are SearchHistory.CONTENT_URI. */
	public static final Uri CONTENT_URI = Uri.parse("content://com.renvelin.lbswm.content.searchhistoryprovider/stationsearchhistory");
		
	private SearchHistoryDbHelper dbHelper;
	
	private static final int APP_SEARCH_HISTORY = 1;
	private static final int APP_SEARCH_HISTORY_ITEM = 2;
	private static final int STATION_SEARCH_HISTORY = 3;
	private static final int STATION_SEARCH_HISTORY_ITEM = 4;
	
	/**
	 * Codes 1 and 2 address the app table and 3 and 4 the station table; "#" matches only a
	 * numeric last segment, so stationsearchhistory/7 gives 4 and other paths give NO_MATCH.
	 */
	private static UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("com.renvelin.lbswm.content.searchhistoryprovider", "appsearchhistory", APP_SEARCH_HISTORY);
		uriMatcher.addURI("com.renvelin.lbswm.content.searchhistoryprovider", "appsearchhistory/#", APP_SEARCH_HISTORY_ITEM);
		uriMatcher.addURI("com.renvelin.lbswm.content.searchhistoryprovider", "stationsearchhistory", STATION_SEARCH_HISTORY);
		uriMatcher.addURI("com.renvelin.lbswm.content.searchhistoryprovider", "stationsearchhistory/#", STATION_SEARCH_HISTORY_ITEM);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String table;
		int ret;
		
		// URI switch the delete
		switch(uriMatcher.match(uri)) {
			// A table's collection and item URIs share a branch: buildSelection adds the _id
			// condition for item URIs, and a collection URI with no selection deletes every row of
			// that table.
			case APP_SEARCH_HISTORY:
			case APP_SEARCH_HISTORY_ITEM:
				table = "appsearchhistory_table";
				selection = buildSelection(uri, selection);
				ret = db.delete(table, selection, selectionArgs);	
				break;
				
			case STATION_SEARCH_HISTORY:
			case STATION_SEARCH_HISTORY_ITEM:
				table = "stationsearchhistory_table";
				selection = buildSelection(uri, selection);
				ret = db.delete(table, selection, selectionArgs);
				break;
				
			// An unmatched URI throws before any row is touched or any notification is sent.
			default:
				throw  new IllegalArgumentException("Unkown URI " + uri);
		}
			
		// Observers are notified on the request URI even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		
		return ret;
	}
	
	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case APP_SEARCH_HISTORY:
		case STATION_SEARCH_HISTORY:
			return "vnd.android.cursor.dir";
		case APP_SEARCH_HISTORY_ITEM:
		case STATION_SEARCH_HISTORY_ITEM:
			return "vnd.android.cursor.item";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri resultUri = null;
		// Null values are only logged: no table is chosen, nothing is inserted and null is
		// returned.
		if (values == null) {
			AdsLogger.log(SearchHistoryProvider.class.getSimpleName(), "Initial values is null");
		} else {
			String table;
			// URI switch the insert
			switch(uriMatcher.match(uri)) {
			case APP_SEARCH_HISTORY:
				table = "appsearchhistory_table";
				break;
			case STATION_SEARCH_HISTORY:
				table = "stationsearchhistory_table";
				break;
			// Item URIs are rejected here, so an insert on stationsearchhistory/7 throws instead
			// of choosing the id.
			default:
				throw  new IllegalArgumentException("Unknown URI " + uri);
			}
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			long ret = db.insert(table, null, values);
	
			if (ret == -1) {
				throw new SQLException("Failed to insert row into " + uri);
			}
			
			// The id is appended to the request URI, so a row inserted through
			// stationsearchhistory with id 12 is reported and notified as stationsearchhistory/12.
			resultUri = ContentUris.withAppendedId(uri, ret);
			getContext().getContentResolver().notifyChange(resultUri, null);
		}
		
		return resultUri;
	}

	@Override
	public boolean onCreate() {
		dbHelper = new SearchHistoryDbHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();	
		
		// URI switch the query
		String table;
		// This switch only picks the table and has no default. The next one adds the id condition
		// and throws for unmatched URIs, so an unknown URI never reaches the database.
		switch(uriMatcher.match(uri)) {
		case APP_SEARCH_HISTORY:
		case APP_SEARCH_HISTORY_ITEM:
			table = "appsearchhistory_table";
			qb.setTables(table);
			break;
		case STATION_SEARCH_HISTORY:
		case STATION_SEARCH_HISTORY_ITEM:
			table = "stationsearchhistory_table";
			qb.setTables(table);		
			break;
		}
		
		switch(uriMatcher.match(uri)) {
			case APP_SEARCH_HISTORY:
			case STATION_SEARCH_HISTORY:
				break;
			
			case APP_SEARCH_HISTORY_ITEM:
			case STATION_SEARCH_HISTORY_ITEM:
				// Segment 1 is the id after the table segment, so appsearchhistory/3 adds _id=3,
				// which the builder ANDs with the caller's selection.
				String id = uri.getPathSegments().get(1);
				qb.appendWhere("_id=" + id);
				break;
				
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);

		// Tying the cursor to the request URI lets later notifyChange calls from the write methods
		// prompt a reload.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String table;
		int ret;
		// URI switch the update
		switch(uriMatcher.match(uri)) {
		case APP_SEARCH_HISTORY:
		case APP_SEARCH_HISTORY_ITEM:
			table = "appsearchhistory_table";
			selection = buildSelection(uri, selection);
			ret = db.update(table, values, selection, selectionArgs);	
			break;
		case STATION_SEARCH_HISTORY:
		case STATION_SEARCH_HISTORY_ITEM:
			table = "stationsearchhistory_table";
			selection = buildSelection(uri, selection);
			ret = db.update(table, values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		
		getContext().getContentResolver().notifyChange(uri, null);
		return ret;
	}
	
	/**
	 * For an item URI of either table, the id condition leads and the caller's selection is ANDed
	 * in parentheses: stationsearchhistory/7 with "content=?" gives "_id=7 AND (content=?)".
	 * Collection URIs keep the caller's selection unchanged, and unknown URIs throw.
	 */
	private String buildSelection(Uri uri, String selection) {
		
		String where;
		if (TextUtils.isEmpty(selection)) {
			where = "";
		} else {
			where = " AND (" + selection + ")";
		}
		
		switch(uriMatcher.match(uri)) {
			case APP_SEARCH_HISTORY_ITEM:
			case STATION_SEARCH_HISTORY_ITEM:
				String id = uri.getPathSegments().get(1);
				selection = "_id=" + id + where;		
				break;
				
			case APP_SEARCH_HISTORY:
			case STATION_SEARCH_HISTORY:
				break;
				
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		return selection;
	}

}
