/*
 * Checks the trimmed comment on the activity and either shows a toast saying why it cannot be
 * sent, or shows the progress dialog and sends the comment request, whose reply goes to the
 * activity's handler.
 */
package com.renvelin.lbswm.ui;

import android.view.View;
import android.widget.Toast;

import com.renvelin.lbswm.api.ApiRequest;
import com.renvelin.lbswm.api.RequestSender;
import com.welnelio.elocal.R;

/**
 * Sends the comment typed, with its rating (request 6); an empty one or one longer than
 * maxCommentLength is refused with a toast.
 */
public class SubmitClickListener implements View.OnClickListener {
	private final AppCommentActivity activity;

	public SubmitClickListener(AppCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		String content = activity.commentEditText.getText().toString().trim();
		// Trimming first means text made only of spaces counts as empty.
		if (content.length() == 0) {
			Toast.makeText(activity, R.string.comment_activity_empty, Toast.LENGTH_SHORT).show();
		} else if (content.length() > activity.maxCommentLength) {
			// The limit is passed to the string resource as its format argument.
			Toast.makeText(activity, activity.getString(R.string.comment_activity_too_long, activity.maxCommentLength),
					Toast.LENGTH_SHORT).show();
		} else {
			activity.progressDialog.show();
			RequestSender.send(activity, activity.handler, 6,
					ApiRequest.buildCommentRequest(activity, activity.appId, activity.ratingBar.getRating(), content));
		}
	}
}
