package com.renvelin.lbswm.appdownloader;

import com.renvelin.lbswm.ui.UiMainActivity;

/**
 * Takes an ended task off the service and starts the next waiting one when none runs.
 */
public class TaskQueueCallback {
	private final AppDownloadService service;

	public TaskQueueCallback(AppDownloadService service) {
		this.service = service;
	}

	void taskDone(DownloadTask task, DownloadTask next) {
		service.tasks.remove(task);
		if (next != null && service.getRunningCount() < 1) {
			service.startTask(next.getId());
		}
		UiMainActivity.broadcastTaskNumberChanged(service);
	}
}
