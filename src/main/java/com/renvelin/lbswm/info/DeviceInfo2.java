/*
 * Gathers the device facts into static fields through init and formats them as two strings joined
 * by "|" for requests. The id comes from telephony; when that is empty, load takes the saved one,
 * and sync makes a random UUID and saves whatever id is held, so an id made once survives
 * restarts. refresh rereads only the network type.
 */
package com.renvelin.lbswm.info;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.welnelio.elocal.util.CommTools;

import java.util.UUID;

/**
 * What requests tell the server about the device: its id, model, system, screen, network, the
 * client's version and channel. A device without an IMEI keeps the id saved by sync.
 */
public class DeviceInfo2 {
	private static final String PREFS = "device_info";
	private static final String KEY_ID = "device_id";

	private static String deviceId;
	private static String screen;
	private static String network;
	private static String version;

	public static void init(Context context) {
		initDeviceId(context);
		initScreen(context);
		initNetwork(context);
		initVersion(context);
	}

	public static void initDeviceId(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
			deviceId = null;
		}
	}

	public static void initScreen(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixel sizes of the display as currently oriented, e.g. "1080x1920".
		screen = dm.widthPixels + "x" + dm.heightPixels;
	}

	public static void initNetwork(Context context) {
		if (!CommTools.isNetworkAvailable(context)) {
			network = "none";
		} else {
			network = CommTools.isNetworkWifi(context) ? "wifi" : "mobile";
		}
	}

	public static void initVersion(Context context) {
		version = CommTools.getVersionName(context);
	}

	public static void load(Context context) {
		if (deviceId == null || deviceId.length() == 0) {
			deviceId = prefs(context).getString(KEY_ID, null);
		}
	}

	public static void refresh(Context context) {
		initNetwork(context);
	}

	public static void sync(Context context) {
		if (deviceId == null || deviceId.length() == 0) {
			deviceId = UUID.randomUUID().toString();
		}
		// The held id is saved even when it came from telephony; commit writes at once.
		prefs(context).edit().putString(KEY_ID, deviceId).commit();
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceInfoHead() {
		// Fields not yet set print as "null", e.g. "null|<model>|<release>" before any id is
		// found.
		return deviceId + "|" + getDeviceModel() + "|" + getOsVersion();
	}

	public static String getDeviceInfoTail() {
		// The leading "|" lets the tail follow the head directly.
		return "|" + screen + "|" + network + "|" + version + "|" + AppConfig.getChannel();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
