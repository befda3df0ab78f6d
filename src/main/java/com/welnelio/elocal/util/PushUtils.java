package com.welnelio.elocal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Helpers for Baidu push: whether this device is bound to the push service, and the application's
 * manifest meta-data (such as "api_key").
 */
public class PushUtils {

	private static final String BIND_FLAG = "push_bind_flag";

	/**
	 * Whether the push service reported a successful bind. False until setBind(context, true).
	 */
	public static boolean hasBind(Context context) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		return sp.getBoolean(BIND_FLAG, false);
	}

	/**
	 * Records the bind state; commit writes it synchronously.
	 */
	public static void setBind(Context context, boolean flag) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(BIND_FLAG, flag);
		editor.commit();
	}

	/**
	 * The application's meta-data value under metaKey, as text. A value that aapt stored as a
	 * number (a key made only of digits) is turned into its text. Null when the key, the
	 * meta-data or the context is missing.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		String apiKey = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = null;
			if (null != ai) {
				metaData = ai.metaData;
			}
			if (null != metaData) {
				Object value = metaData.get(metaKey);
				if (value != null) {
					apiKey = value.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// no such package: no value
		}
		return apiKey;
	}

}
