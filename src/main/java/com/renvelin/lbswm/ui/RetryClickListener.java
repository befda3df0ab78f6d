/*
 * Sends the comment again by running a new SubmitClickListener for the same comment screen.
 */
package com.renvelin.lbswm.ui;

import android.content.DialogInterface;

/**
 * Sends the comment again after a failed submit.
 */
public class RetryClickListener implements DialogInterface.OnClickListener {
	private final AppCommentActivity activity;

	public RetryClickListener(AppCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A null view is passed, so SubmitClickListener.onClick must not depend on its view
		// argument.
		new SubmitClickListener(activity).onClick(null);
	}
}
