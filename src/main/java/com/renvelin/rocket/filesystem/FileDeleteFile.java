/*
 * Deletes a single file in the chosen file system and reports through the framework callback. The
 * path must lie strictly below "currentPath" after trailing separators are stripped, and only then
 * is it mapped to an absolute path.
 */
package com.renvelin.rocket.filesystem;

import com.renvelin.rocket.PendingOperation;

import java.io.File;

public class FileDeleteFile extends PendingOperation {

	private static final String FUNC_NAME = "RocketFramework_Callback";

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
		String filename = getArgumentValue("path");
		String currentpath = getArgumentValue("currentPath");
		FileSystemManager fsMgr;

		// Nothing in this method catches exceptions, so a non-numeric filesystemid throws here.
		fsMgr = FileSystemManager.getInstance(Integer
				.parseInt(getArgumentValue("filesystemid")));

		if (filename == null) {
			errorCallback(INVALID_VALUES_ERR);
			return;
		}
		if (currentpath.endsWith(File.separator)) {
			currentpath = currentpath.substring(0, currentpath.length() - 1);
		}
		if (filename.endsWith(File.separator)) {
			filename = filename.substring(0, filename.length() - 1);
		}
		// Example: with currentPath "/a/", "/a/f.txt" passes, while "/a" and "/ab/f.txt" give
		// INVALID_VALUES_ERR.
		if (currentpath.equals(filename) || !filename.startsWith(currentpath + File.separator)) {
			errorCallback(INVALID_VALUES_ERR);
			return;
		}
		filename = fsMgr.getAbsolutePath(filename);
		if (filename == null) {
			errorCallback(INVALID_VALUES_ERR);
			return;
		}

		FileImpl f = new FileImpl(fsMgr, filename);
		// A directory yields IO_ERROR, while a missing or unwritable file yields
		// INVALID_VALUES_ERR.
		if (null != f && !f.isDirectory()) {
			if (!f.exists() || !f.canWrite()) {
				errorCallback(INVALID_VALUES_ERR);
				return;
			}
			// delete the file
			if (!f.delete()) {
				errorCallback(IO_ERROR);
			} else {
				callJSDummyFunc("successCallback");
			}
		} else {
			errorCallback(IO_ERROR);
		}
	}

}
