package com.renvelin.lbswm.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.renvelin.lbswm.api.ApiRequest;
import com.renvelin.lbswm.content.AppContent;
import com.welnelio.elocal.R;
import com.welnelio.elocal.view.DialogBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Dialogs of the store screens, and what they read of apps and images.
 */
public class DialogUtils {

	/** Tells the result code of a failed request; the listener runs on OK. */
	public static void showErrorDialog(Context context, int code, DialogInterface.OnClickListener listener) {
		String message = code == ApiRequest.NETWORK_ERROR ? context.getString(R.string.res_code_network_error)
				: context.getString(R.string.res_code_error, code);
		showMessageDialog(context, message, listener);
	}

	public static void showMessageDialog(Context context, String message, DialogInterface.OnClickListener listener) {
		DialogBuilder.createBuilder(context).setTitle(R.string.ui_utils_error_title).setMessage(message)
				.setPositiveButton(R.string.ui_utils_ok, listener).show();
	}

	/** The URLs of a reply's array ("0", "1", ...) joined by ';'; null when there are none. */
	public static String joinUrls(Bundle urls) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; urls != null && urls.getString(String.valueOf(i)) != null; i++) {
			sb.append(i == 0 ? "" : ";").append(urls.getString(String.valueOf(i)));
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	/**
	 * -1 no record of the app, 0 not downloaded, 1 downloading, 2 downloaded, 3 downloaded with a newer
	 * version, 4 downloading the newer version, 5/6 a download of the app/the newer version stopped.
	 */
	public static int getAppState(Context context, int appId) {
		int state = -1;
		Cursor c = AppContent.queryApp(context, appId);
		if (c != null) {
			if (c.moveToFirst()) {
				state = c.getInt(c.getColumnIndex("state"));
				if (state == 2 && c.getInt(c.getColumnIndex("n_id")) != -1) {
					state = 3;
				}
			}
			c.close();
		}
		return state;
	}

	/** The image at url, scaled to fit in width x height; null when it can't be had. */
	public static Bitmap loadBitmap(String url, int width, int height) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return fit(BitmapFactory.decodeStream(in), width, height);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** Before the store closes: the keyboard is put away. */
	public static void beforeExit(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}

	public static Bitmap decodeFile(Context context, String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap decodeFile(Context context, String path, int width, int height) {
		return fit(BitmapFactory.decodeFile(path), width, height);
	}

	public static boolean isImage(Context context, Uri uri) {
		String type = context.getContentResolver().getType(uri);
		return type != null && type.startsWith("image/");
	}

	public static Bitmap decodeUri(Context context, Uri uri, int width, int height) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return fit(BitmapFactory.decodeStream(in), width, height);
		} finally {
			in.close();
		}
	}

	private static Bitmap fit(Bitmap bitmap, int width, int height) {
		if (bitmap == null || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
			return bitmap;
		}
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}
