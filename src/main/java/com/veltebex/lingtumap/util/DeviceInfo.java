/*
 * Reads the app's memory class and the screen's display metrics once from a context that must be a
 * MapActivity, and hands them out through plain getters. getScreenInfoManager creates one shared
 * instance on its first call. Every later call returns that same instance, whatever context it is
 * given, so all values reflect the first caller.
 */
package com.veltebex.lingtumap.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.veltebex.mapapi.MapActivity;

public class DeviceInfo {

	/**
	 * Lazily set by getScreenInfoManager and kept for the life of the class once created.
	 */
	private static DeviceInfo instance = null;

	/**
	 * Per-app memory class from ActivityManager, in megabytes.
	 */
	private int appHeapSize;

	private int screenWidth;

	private int screenHeight;

	private float density;

	private int densityDpi;

	private float xdpi;

	private float ydpi;
	private MapActivity mapActivity = null;

	private DeviceInfo(Context context) {
		// The cast throws ClassCastException for any context that is not a MapActivity.
		mapActivity = (MapActivity)context;
		ActivityManager activityManager = (ActivityManager) mapActivity.getSystemService(Context.ACTIVITY_SERVICE);
		appHeapSize = activityManager.getMemoryClass();

		TelephonyManager mTm = (TelephonyManager) mapActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String mIMEI = mTm.getDeviceId();
		String mPhoneNumber = mTm.getLine1Number();
		String mIMSI = mTm.getSimSerialNumber();
		String mSubscriberId = mTm.getSubscriberId();

		DisplayMetrics metric = mapActivity.getResources().getDisplayMetrics();
		density = metric.density;// 屏幕密度（0.75 / 1.0 / 1.5）
		densityDpi = metric.densityDpi;// 屏幕密度DPI（120 / 160 / 240）
		xdpi = metric.xdpi;
		ydpi = metric.ydpi;

		screenWidth = metric.widthPixels; // 屏幕宽度（像素）
		screenHeight = metric.heightPixels; // 屏幕高度（像素）

		long mem = Debug.getNativeHeapSize();
		String mString = mem + "B";
	}

	public static DeviceInfo getScreenInfoManager(Context context) {
		if (instance == null) {
			instance = new DeviceInfo(context);
		}
		return instance;
	}

	public int getAppHeap() {
		return appHeapSize;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	/**
	 * Returns the density scale factor (for example 1.5), not densityDpi (for example 240).
	 */
	public float getScreenDpi() {
		return density;
	}
}
