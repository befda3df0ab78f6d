/*
 * Copies appinfo.db between the app's database folder and a fixed file on external storage. backup
 * turns a failed copy into false, restore lets the IOException reach its caller, and canRestore
 * only checks that the backup file exists.
 */
package com.renvelin.lbswm.preinstall;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * For a preinstalled build: the store's app database is backed up to lbswm/preinstall/appinfo.db
 * on external storage and restored from there.
 */
public class PreinstallManager {

	private static File backupFile() {
		return new File(Environment.getExternalStorageDirectory(), "lbswm/preinstall/appinfo.db");
	}

	public static boolean backup(Context context) {
		try {
			copy(context.getDatabasePath("appinfo.db"), backupFile());
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static boolean canRestore(Context context) {
		return backupFile().isFile();
	}

	public static boolean restore(Context context) throws IOException {
		copy(backupFile(), context.getDatabasePath("appinfo.db"));
		return true;
	}

	private static void copy(File from, File to) throws IOException {
		// The target's folder is made for either direction, and the target is overwritten rather
		// than appended to.
		to.getParentFile().mkdirs();
		InputStream in = new FileInputStream(from);
		try {
			OutputStream out = new FileOutputStream(to);
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				// The nested finally blocks close the output first and then the input, even when a
				// read or write fails.
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
