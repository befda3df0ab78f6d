/*
 * Opens the comment screen for the app whose id the details screen holds in appId.
 */
package com.renvelin.lbswm.ui;

import android.view.View;

/**
 * Opens the comments of the app shown.
 */
public class CommentButtonListener implements View.OnClickListener {
	private final AppDetailsActivity activity;

	public CommentButtonListener(AppDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// appId is read when clicked, not when this listener is built.
		AppCommentActivity.start(activity, activity.appId);
	}
}
