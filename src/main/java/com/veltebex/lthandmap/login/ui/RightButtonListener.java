/*
 * An AsyncTask can run only once, so the delete starts only while its task is still PENDING; later
 * taps do nothing.
 */
package com.veltebex.lthandmap.login.ui;

import android.os.AsyncTask;
import android.view.View;

/** The title's right button deletes the card, once. */
class RightButtonListener implements View.OnClickListener {

	private final GourmetCardDetailActivity activity;

	RightButtonListener(GourmetCardDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.deleteTask.getStatus() == AsyncTask.Status.PENDING) {
			activity.deleteTask.execute();
		}
	}
}
