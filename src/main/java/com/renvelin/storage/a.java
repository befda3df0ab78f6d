package com.renvelin.storage;

import android.os.Environment;

public class a {

	/** 存储卡根目录，a() 返回 true 后有效 */
	public static String a = null;

	/** 存储卡是否可用 */
	public static boolean a() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		a = Environment.getExternalStorageDirectory().getPath();
		return true;
	}
}
