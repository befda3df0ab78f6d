package com.renvelin.lbswm.ui;

/**
 * When a download ends, the details screen shows the version anew (an upgrade changes it); the
 * state follows the record through ProgressObserver.
 */
public class DetailsDownloadStatusCallback implements DownloadStatusReceiver.Listener {
	private final AppDetailsActivity activity;

	public DetailsDownloadStatusCallback(AppDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadStatus(String fileName, int status, String info) {
		activity.updateVersionFromCursor(activity.appId);
	}
}
