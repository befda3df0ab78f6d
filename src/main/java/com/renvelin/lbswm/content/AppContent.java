package com.renvelin.lbswm.content;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The store's app records in AppInfoProvider, as the store screens read and write them.
 */
public class AppContent {

	public static Uri appUri(int appId) {
		return ContentUris.withAppendedId(AppInfoContract.CONTENT_URI, appId);
	}

	public static Cursor queryApp(Context ctx, int appId) {
		return ctx.getContentResolver().query(appUri(appId), null, null, null, null);
	}

	/** The apps downloaded and handed to the installer (state 2). */
	public static Cursor queryInstalledApps(Context ctx, String sortOrder) {
		return ctx.getContentResolver().query(AppInfoContract.CONTENT_URI, null, "state = ?", new String[] { "2" },
				sortOrder);
	}

	/**
	 * Records what the store says of appId; a newAppId other than -1 and appId is its newer version,
	 * whose version goes to n_version while the downloaded one stays. The logo is not kept.
	 */
	public static void updateApp(Context ctx, int appId, int newAppId, String urls, String name, String version,
			String intro, String logo, String keyword, int level) {
		boolean newer = newAppId != -1 && newAppId != appId;
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("intro", intro);
		values.put("urls", urls);
		values.put("keyword", keyword);
		values.put("level", level);
		values.put("n_id", newer ? newAppId : -1);
		values.put(newer ? "n_version" : "version", version);
		if (ctx.getContentResolver().update(appUri(appId), values, null, null) == 0) {
			values.put("_id", appId);
			ctx.getContentResolver().insert(AppInfoContract.CONTENT_URI, values);
		}
	}

	/** The statistics request carries no counts (ApiRequest.buildStatisticsRequest), so none are kept to clear. */
	public static void clearStatistics(Context ctx) {
	}

	/** Nothing is held open between calls. */
	public static void release(Context ctx) {
	}
}
