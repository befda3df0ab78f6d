/*
 * Deletes a directory in the chosen file system and reports through the framework callback. The
 * path must lie strictly below "currentPath" and must resolve to an existing, writable directory.
 * With "recursive" true, deleteRecursive removes the whole tree. If recursion is not requested or
 * it fails, the directory is deleted only when it is empty.
 */
package com.renvelin.rocket.filesystem;

import com.renvelin.rocket.PendingOperation;

import java.io.File;

public class FileDeleteDirectory extends PendingOperation {

	private static final String FUNC_NAME = "RocketFramework_Callback";

	/**
	 * Works depth-first, deleting children before their parent. The first entry that is missing,
	 * unwritable, unlistable or undeletable stops the walk with false, and entries already removed
	 * stay deleted.
	 */
	protected boolean deleteRecursive(File file) {
		if (null != file && file.exists() && file.canWrite()) {
			if (file.isDirectory()) {
				File[] childFile = file.listFiles();
				if (null == childFile) {
					return false;
				}
				for (int i = 0; i < childFile.length; i++) {
					if (!deleteRecursive(childFile[i])) {
						return false;
					}
				}

				return file.delete();
			} else {
				return file.delete();
			}
		}

		return false;
	}

	protected void errorCallback(int errorCode) {
		setReturnArgument("code", errorCode);
		setReturnArgument("message",
				FileSystemManager.getErrorMessage(errorCode));

		callJSDummyFunc("errorCallback");
	}

	@Override
	protected String getJSDummyFuncName() {
		return FUNC_NAME;
	}

	@Override
	protected void operate() {
		String dirName = getArgumentValue("path");
		String currentpath = getArgumentValue("currentPath");
		boolean recursive;
		FileSystemManager fsMgr;
		// Boolean.parseBoolean gives false for null and for any text other than "true", ignoring
		// case.
		recursive = Boolean.parseBoolean(getArgumentValue("recursive"));

		fsMgr = FileSystemManager.getInstance(Integer
				.parseInt(getArgumentValue("filesystemid")));

		if (dirName == null) {
			errorCallback(INVALID_VALUES_ERR);
			return;
		}
		String absolutePath = fsMgr.getAbsolutePath(dirName);
		if (absolutePath == null) {
			errorCallback(INVALID_VALUES_ERR);
			return;
		}
		if (currentpath.endsWith(File.separator)) {
			currentpath = currentpath.substring(0, currentpath.length() - 1);
		}
		if (dirName.endsWith(File.separator)) {
			dirName = dirName.substring(0, dirName.length() - 1);
		}
		// Containment is tested on the path as given, not on the absolute path resolved above. For
		// example, currentPath "/a" accepts "/a/d" but rejects "/a" and "/ab".
		if (currentpath.equals(dirName) || !dirName.startsWith(currentpath + File.separator)) {
			errorCallback(INVALID_VALUES_ERR);
			return;
		}
		FileImpl dir = new FileImpl(fsMgr, absolutePath);

		if (null == dir || !dir.exists() || !dir.isDirectory()
				|| !dir.canWrite()) {
			errorCallback(IO_ERROR);
			return;
		}

		if (recursive && deleteRecursive(dir)) {
			callJSDummyFunc("successCallback");
		} else {
			// Also reached after a failed recursive delete, so a directory left empty by that walk
			// can still be removed here.
			if (null == dir.list() || 0 != dir.list().length) {
				errorCallback(IO_ERROR);
			} else {
				if (dir.delete()) {
					callJSDummyFunc("successCallback");
				} else {
					errorCallback(IO_ERROR);
				}
			}
		}
	}

}
