package com.welnelio.elocal.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;

/**
 * Read-only access to the bundled city database databases/pub_location.db, which LoadingActivity
 * copies from R.raw.pub_location on a version's first run.
 * <p>
 * Table PUB_LOCATION, columns in this order (callers read them by index): 0 REGION_CODE,
 * 1 PROVINCE_CODE, 2 PARENT_CODE, 3 REGION_NAME, 4 FIRST_PY, 5 GPS_X (longitude), 6 GPS_Y
 * (latitude), 7 TYPE ("2" for cities).
 */
public class CityDBHelper {
	public static final String DATABASE_NAME = "pub_location.db";
	public static final String TABLE_NAME = "PUB_LOCATION";

	public static final String REGION_CODE = "REGION_CODE";
	public static final String PROVINCE_CODE = "PROVINCE_CODE";
	public static final String PARENT_CODE = "PARENT_CODE";
	public static final String REGION_NAME = "REGION_NAME";
	public static final String FIRST_PY = "FIRST_PY";
	public static final String GPS_X = "GPS_X";
	public static final String GPS_Y = "GPS_Y";
	public static final String TYPE = "TYPE";

	private static CityDBHelper instance;

	private final Context mContext;
	private SQLiteDatabase mDatabase;

	private CityDBHelper(Context context) {
		mContext = context.getApplicationContext() != null ? context
				.getApplicationContext() : context;
	}

	public static synchronized CityDBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new CityDBHelper(context);
		}
		return instance;
	}

	/**
	 * Opens the copied file read-only, once. Null while the file is missing or unreadable, so a
	 * later call tries again (for example after LoadingActivity has copied it).
	 */
	private synchronized SQLiteDatabase getDatabase() {
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}
		mDatabase = null;
		File dbFile = mContext.getDatabasePath(DATABASE_NAME);
		if (dbFile == null || !dbFile.exists()) {
			return null;
		}
		try {
			mDatabase = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
					SQLiteDatabase.OPEN_READONLY
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {
			mDatabase = null;
		}
		return mDatabase;
	}

	/**
	 * Queries PUB_LOCATION. columns null means all columns in table order. The selection is used as
	 * the WHERE clause as given, so it may end with an ORDER BY. Returns null when the database
	 * cannot be opened or the query fails; the caller closes the cursor.
	 */
	public Cursor select(String[] columns, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = getDatabase();
		if (db == null) {
			return null;
		}
		try {
			return db.query(TABLE_NAME, columns, selection, selectionArgs,
					null, null, null);
		} catch (SQLiteException e) {
			return null;
		}
	}

}
