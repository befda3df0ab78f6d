/*
 * Reports whether external storage is mounted and, when it is, records its root path in the static
 * rootPath.
 */
package com.renvelin.storage;

import android.os.Environment;

public class ExternalStorage {

	/** 存储卡根目录，isAvailable() 返回 true 后有效 */
	public static String rootPath = null;

	/** 存储卡是否可用 */
	public static boolean isAvailable() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		rootPath = Environment.getExternalStorageDirectory().getPath();
		return true;
	}
}
