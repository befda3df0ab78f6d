/*
 * Asks the comment screen to load comments with its pageSize when clicked.
 */
package com.renvelin.lbswm.ui;

import android.view.View;

/**
 * Loads the next page of comments.
 */
public class LoadMoreClickListener implements View.OnClickListener {
	private final AppCommentActivity activity;

	public LoadMoreClickListener(AppCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// pageSize is read when clicked, not when this listener is built.
		activity.loadComments(activity.pageSize);
	}
}
