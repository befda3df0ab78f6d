/*
 * Fetches the cards on a background thread through post, which sends a numbered JSON request and
 * parses the reply. onPostExecute fills the list screen's adapter and reports an error or an empty
 * list by toast. The loading dialog is shown before the request and dismissed after it. DeleteTask
 * uses the same post for request 42.
 */
package com.veltebex.lthandmap.login.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.veltebex.lthandmap.login.session.LoginSession;
import com.welnelio.elocal.R;
import com.welnelio.elocal.http.MyHttpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/** Fetches the user's gourmet cards (request 41) into the list. */
class LoadTask extends AsyncTask<String, Void, JSONObject> {

	private final GourmetCardListActivity activity;

	LoadTask(GourmetCardListActivity activity) {
		this.activity = activity;
	}

	/** One numbered request, as RequestSender sends it, answered on this thread; null without an answer. */
	static JSONObject post(Context context, int code, JSONObject request) {
		try {
			// The request code goes in the query string and the JSON is sent as UTF-8 bytes; a
			// failed request or an unparsable reply lands in the catch and gives null.
			return new JSONObject(MyHttpHelper.doPostBytes(context, context.getString(R.string.api_request_url) + "?code="
					+ code, "application/json; charset=UTF-8", request.toString().getBytes("UTF-8")));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPreExecute() {
		activity.loadingDialog.show();
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		try {
			return post(activity, 41, new JSONObject().put("str_user_id", LoginSession.getUserId()));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject reply) {
		activity.loadingDialog.dismiss();
		// A reply without a body is a refusal, and its str_result_message is shown; with no reply
		// at all, the network error text is shown.
		JSONObject body = reply == null ? null : reply.optJSONObject("body");
		if (body == null) {
			Toast.makeText(activity, reply == null ? activity.getString(R.string.res_code_network_error)
					: reply.optString("str_result_message"), Toast.LENGTH_SHORT).show();
			return;
		}
		JSONArray cards = body.optJSONArray("array_cards");
		for (int i = 0; i < cards.length(); i++) {
			JSONObject cardJson = cards.optJSONObject(i);
			GourmetCard card = new GourmetCard();
			card.id = cardJson.optString("str_card_id");
			card.typeId = cardJson.optLong("long_type_id");
			card.name = cardJson.optString("str_name");
			card.number = cardJson.optString("str_number");
			card.discount = cardJson.optInt("int_discount");
			card.remark = cardJson.optString("str_remark");
			// Cards are added after whatever the adapter already holds, and the list is redrawn
			// once, after the loop.
			activity.cardAdapter.getCards().add(card);
		}
		activity.cardAdapter.notifyDataSetChanged();
		// An empty array still gets this far, so the user sees a no-cards toast and not just a
		// blank list.
		if (cards.length() == 0) {
			Toast.makeText(activity, R.string.card_none, Toast.LENGTH_SHORT).show();
		}
	}
}
