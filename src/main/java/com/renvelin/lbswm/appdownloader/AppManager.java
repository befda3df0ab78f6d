package com.renvelin.lbswm.appdownloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppManager {

	/** The folder installed widget packages are unpacked into ("lbswidget" on external storage). */
	public static String getAppInstalledDir(Context context) {
		return new File(Environment.getExternalStorageDirectory(), "lbswidget").getAbsolutePath();
	}
}
