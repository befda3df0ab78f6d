/*
 * Thin static wrappers over android.util.Log. log and info write at info level, d and debug at
 * debug level, warn at warning level, and e and error at error level.
 */
package com.renvelin.ads.csdata;

import android.util.Log;

/**
 * The older program's log calls; a message without a tag goes under "AdsLogger".
 */
public class AdsLogger {
	private static final String TAG = "AdsLogger";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	/**
	 * Writes at the same level as log(msg), but under the caller's tag.
	 */
	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
