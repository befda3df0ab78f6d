/*
 * Sends the delete for the card on a background thread, while the detail screen's loading dialog
 * is up, then reports the outcome by toast.
 */
package com.veltebex.lthandmap.login.ui;

import android.app.Activity;
import android.os.AsyncTask;

import com.veltebex.lthandmap.login.session.LoginSession;
import com.welnelio.elocal.R;

import org.json.JSONObject;

/** Deletes the shown card (request 42); on success the list drops it (RESULT_OK). */
class DeleteTask extends AsyncTask<Object, Void, JSONObject> {

	private final GourmetCardDetailActivity activity;

	DeleteTask(GourmetCardDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.loadingDialog.show();
	}

	@Override
	protected JSONObject doInBackground(Object... params) {
		try {
			// LoadTask.post gives null on any failure, and building the JSON can throw too; both
			// reach onPostExecute as a null reply.
			return LoadTask.post(activity, 42, new JSONObject().put("str_user_id", LoginSession.getUserId())
					.put("str_card_id", activity.card.id));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject reply) {
		activity.loadingDialog.dismiss();
		// No reply at all is shown as a network error.
		if (reply == null) {
			activity.showToast(R.string.res_code_network_error);
		} else if (reply.optInt("int_result_code", -1) != 0) {
			activity.showToast(reply.optString("str_result_message"));
		} else {
			activity.showToast(R.string.card_deleted);
			// RESULT_OK is set only on a zero result code, so the list screen is told only when
			// the card is really gone.
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
	}
}
