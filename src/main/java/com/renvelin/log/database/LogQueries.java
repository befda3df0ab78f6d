package com.renvelin.log.database;

import android.content.Context;
import android.database.Cursor;

/**
 * Reads the pending client log and clears what has been uploaded. Lines logged after
 * getPendingLog stay for the next upload.
 */
public class LogQueries {
	private static long lastPendingId = -1;

	/** The pending log lines joined by "\n", or null when there are none. */
	public static synchronized String getPendingLog(Context ctx) {
		Cursor c = ctx.getContentResolver().query(LogContract.CONTENT_URI, new String[] { "_id", "log" }, null,
				null, "_id");
		if (c == null) {
			return null;
		}
		StringBuilder logs = new StringBuilder();
		try {
			while (c.moveToNext()) {
				logs.append(logs.length() == 0 ? "" : "\n").append(c.getString(1));
				lastPendingId = c.getLong(0);
			}
		} finally {
			c.close();
		}
		return logs.length() == 0 ? null : logs.toString();
	}

	/** Deletes the lines the last getPendingLog returned. */
	public static synchronized void clearUploaded(Context ctx) {
		ctx.getContentResolver().delete(LogContract.CONTENT_URI, "_id <= ?",
				new String[] { String.valueOf(lastPendingId) });
	}
}
