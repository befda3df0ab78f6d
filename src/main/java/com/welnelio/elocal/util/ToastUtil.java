/*
 * Shows short toasts of text given either as a string resource id or as a plain string.
 */
package com.welnelio.elocal.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of the older screens.
 */
public class ToastUtil {

	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showMessageRes(Context context, int resId) {
		// Gives the same toast as show, with the resource id passed on unchanged.
		show(context, resId);
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
