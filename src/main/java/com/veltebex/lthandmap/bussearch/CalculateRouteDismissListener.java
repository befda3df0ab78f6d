package com.veltebex.lthandmap.bussearch;

import android.content.DialogInterface;

/** Closing the progress dialog stops the task it waits on. */
class CalculateRouteDismissListener implements DialogInterface.OnDismissListener {

	private final Thread thread;

	CalculateRouteDismissListener(BusEditActivity activity, Thread thread) {
		this.thread = thread;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (thread.isAlive()) {
			thread.interrupt();
		}
	}
}
