package com.renvelin.lbswm.appdownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * The download tasks in the order they were added; when one ends, the callback gets it and the
 * next one still waiting.
 */
public class DownloadTaskQueue {
	private final TaskQueueCallback callback;
	private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();

	public DownloadTaskQueue(TaskQueueCallback callback) {
		this.callback = callback;
	}

	public void add(DownloadTask task) {
		tasks.add(task);
		task.queue = this;
	}

	void done(DownloadTask task) {
		tasks.remove(task);
		DownloadTask next = null;
		for (DownloadTask t : tasks) {
			if (t.getStatus() == DownloadTask.WAITING) {
				next = t;
				break;
			}
		}
		callback.taskDone(task, next);
	}
}
