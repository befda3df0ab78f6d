/*
 * Checked exception carrying a numeric error code. Its toString returns the text that
 * FileSystemManager.getErrorMessage gives for that code, and getMessage stays null.
 */
package com.renvelin.rocket.filesystem;

public class DeviceAPIErrorException extends Exception {
	private static final long serialVersionUID = 7800515536194907952L;
	private int mErrorCode;

	public DeviceAPIErrorException(int errorCode) {
		super();

		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	@Override
	public String toString() {
		return FileSystemManager.getErrorMessage(mErrorCode);
	}
}
