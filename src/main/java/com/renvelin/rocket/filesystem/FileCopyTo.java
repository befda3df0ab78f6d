/*
 * Copies one file inside the file system chosen by "filesystemid" and reports the outcome through
 * the framework callback. operate validates the arguments and requires the origin to lie strictly
 * below "currentPath". It then maps both paths to absolute paths, checks the source and prepares
 * the destination. A destination ending in a separator is a directory: it is created if needed and
 * receives the source's name. An existing destination file is first renamed to a hidden backup,
 * which is deleted after a successful copy or restored if the copy throws.
 */
package com.renvelin.rocket.filesystem;

import com.renvelin.rocket.PendingOperation;

import java.io.File;

public class FileCopyTo extends PendingOperation {
	static final String mFunc = "FileMoveTo";

	private static final String mFuncName = "RocketFramework_Callback";

	protected void errorCallback(int errorCode) {
		setReturnArgument("code", errorCode);
		setReturnArgument("message",
				FileSystemManager.getErrorMessage(errorCode));

		callJSDummyFunc("errorCallback");
	}

	@Override
	protected String getJSDummyFuncName() {
		return mFuncName;
	}

	@Override
	protected void operate() {
		String originpath;
		String destinationpath;
		String overwrite;
		FileSystemManager fsMgr;
		try {
			// Any exception here, such as a non-numeric filesystemid or a null currentPath, ends
			// in UNKNOWN_ERR.
			originpath = getArgumentValue("originFilePath");
			destinationpath = getArgumentValue("destinationFilePath");
			String currentpath = getArgumentValue("currentPath");
			overwrite = getArgumentValue("overwrite");
			fsMgr = FileSystemManager.getInstance(Integer
					.parseInt(getArgumentValue("filesystemid")));

			if (originpath == null || destinationpath == null
					|| overwrite == null || originpath.length() <= 0
					|| destinationpath.length() <= 0 || overwrite.length() <= 0) {
				errorCallback(INVALID_VALUES_ERR);
				return;
			}

			// Trailing separators are stripped so the prefix test compares like forms. With
			// currentPath "/a/b/", origin "/a/b/c.txt" passes, while "/a/b", "/a/bc/x" and "/x"
			// give INVALID_VALUES_ERR.
			if (currentpath.endsWith(File.separator)) {
				currentpath = currentpath.substring(0,
						currentpath.length() - 1);
			}
			if (originpath.endsWith(File.separator)) {
				int pathLen = originpath.length();
				originpath = originpath.substring(0,
						pathLen - 1);
			}
			if (currentpath.equals(originpath)
					|| !originpath.startsWith(currentpath + File.separator)) {
				errorCallback(INVALID_VALUES_ERR);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();

			errorCallback(UNKNOWN_ERR);
			return;
		}

		String originAbsolutePath = fsMgr.getAbsolutePath(originpath);
		String destinationAbsolutePath = fsMgr
				.getAbsolutePath(destinationpath);
		if (originAbsolutePath == null || destinationAbsolutePath == null) {
			errorCallback(INVALID_VALUES_ERR);
			return;
		}

		FileImpl originalFile = new FileImpl(fsMgr, originAbsolutePath);
		if (originalFile == null) {
			errorCallback(UNKNOWN_ERR);
			return;
		}

		// 1. the originalFilePath is a directory path or it isn't exist or it
		// isn't readable
		if (!originalFile.exists()) {
			errorCallback(INVALID_VALUES_ERR);
			return;
		} else if (originalFile.isDirectory() || !originalFile.canRead()) {
			errorCallback(IO_ERROR);
			return;
		}

		// 2.the destinationFilePath is a directory path
		if (destinationAbsolutePath.endsWith(File.separator)) {
			FileImpl destDirectory = new FileImpl(fsMgr,
					destinationAbsolutePath);
			if (!destDirectory.exists()) {
				destDirectory.mkdirs();
			}

			destinationAbsolutePath = destinationAbsolutePath + originalFile.getName();
		}

		// 3. the destinationFilePath is a file path,ask the value of overwrite
		FileImpl destinationFile = new FileImpl(fsMgr,
				destinationAbsolutePath);
		if (destinationFile == null) {
			errorCallback(IO_ERROR);
		}

		File backupFile = null;
		if (destinationFile.exists() && destinationFile.isFile()) {
			// Only the exact string "false" refuses overwriting; any other non-empty value allows
			// it.
			if ("false".equals(overwrite) || !destinationFile.canWrite()) {
				errorCallback(IO_ERROR);
				return;
			} else {
				// overwrite the file, keeping the old one until the copy succeeds
				backupFile = new File(destinationFile.getParentFile(), "."
						+ destinationFile.getName() + "." + System.nanoTime());
				if (!destinationFile.renameTo(backupFile)) {
					errorCallback(IO_ERROR);
					return;
				}
			}
		}

		try {
			originalFile.copyTo(destinationFile);
			if (backupFile != null) {
				backupFile.delete();
			}
			callJSDummyFunc("successCallback");
		} catch (DeviceAPIErrorException e) {
			// The partial output is deleted before the backup is moved back, which restores the
			// previous file.
			if (backupFile != null) {
				destinationFile.delete();
				backupFile.renameTo(destinationFile);
			}
			int code = e.getErrorCode();
			errorCallback(code);
			return;
		}
	}

}
