// Stand-in for the AMap SDK class com.amap.api.search.core.AMapException, written for this project.
// It does only what the project's callers need: a checked exception carrying an error message.
package com.amap.api.search.core;

public class AMapException extends Exception {

	private static final long serialVersionUID = 1L;

	public AMapException(String message) {
		super(message);
	}

	public String getErrorMessage() {
		return getMessage();
	}
}
