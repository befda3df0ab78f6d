package com.renvelin.storage;

import android.content.Context;

import java.io.File;

public class Storage {

	/** Makes the app's private folder on external storage; nothing happens while none is mounted. */
	public static void initExternalStoragePrivateDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
	}
}
