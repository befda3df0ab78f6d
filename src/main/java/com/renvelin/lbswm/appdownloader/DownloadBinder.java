package com.renvelin.lbswm.appdownloader;

import android.os.Binder;

/**
 * What a bound AppDownloadService hands its clients: the service itself.
 */
public class DownloadBinder extends Binder {
	private final AppDownloadService service;

	public DownloadBinder(AppDownloadService service) {
		this.service = service;
	}

	public AppDownloadService getService() {
		return service;
	}
}
