/*
 * Reads device and SIM identifiers from TelephonyManager and the device model from Build. Each
 * call fetches the service again and returns the platform value as it is, which may be null.
 */
package com.welnelio.elocal.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class PhoneUtil {

	public static String getImsi(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getSubscriberId();
	}
	
	public static String getEsn(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	public static String getMdn(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getLine1Number();
	}
	
	/**
	 * 获取手机的model
	 * @return
	 */
	public static String getModel(){
		String str = Build.MODEL;
		// Only the model is normalized, turning null into an empty string.
		str = str == null ? "" : str;
		return str;
	}
}
