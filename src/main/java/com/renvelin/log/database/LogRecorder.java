package com.renvelin.log.database;

import android.content.ContentValues;
import android.content.Context;

/**
 * Writes client events into the log that LogUploadService uploads: one line of fields separated by
 * "|", the event's name and time first.
 */
public class LogRecorder {

	public static void logCouponView(Context ctx, int appId, String appName, String couponId, String latlnt,
			int zoom) {
		ContentValues values = new ContentValues();
		values.put("log", "coupon_view|" + System.currentTimeMillis() + "|" + appId + "|" + appName + "|"
				+ couponId + "|" + latlnt + "|" + zoom);
		ctx.getContentResolver().insert(LogContract.CONTENT_URI, values);
	}
}
