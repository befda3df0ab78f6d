package com.welnelio.elocal.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Each telephony getter needs phone-state permission and may return null when the value is
 * unavailable.
 */
public class PhoneUtil {

	public static String getImsi(Context aContext) {
		TelephonyManager telephonyManager = (TelephonyManager) aContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = telephonyManager.getSubscriberId();
		return imsi;
	}
	
	public static String getEsn(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String esn = tm.getDeviceId();
		return esn;
	}
	
	public static String getMdn(Context aContext) {
		TelephonyManager telephonyManager = (TelephonyManager) aContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String mdn = telephonyManager.getLine1Number();
		return mdn;
	}
	
	/**
	 * 获取手机的model
	 * @return
	 */
	public static String getModel(){
		String str = Build.MODEL;
		// Returns an empty string instead of null.
		str = str == null ? "" : str;
		return str;
	}
}
