package com.renvelin.lbswm.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welnelio.elocal.R;
import com.welnelio.elocal.http.MyHttpHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

/**
 * Posts a numbered request to R.string.api_request_url on a thread of its own and hands the reply
 * Bundle to the handler as message what = request code. The wire format is JSON with the Bundle's
 * typed keys (stubs/server/protocol.md, section 6); a request that gets no reply comes back with
 * result code ApiRequest.NETWORK_ERROR and no body.
 */
public class RequestSender {

	public static void send(Context context, final Handler handler, final int what, final Bundle params) {
		final Context app = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bundle reply;
				try {
					String text = MyHttpHelper.doPostBytes(app, app.getString(R.string.api_request_url) + "?code=" + what,
							"application/json; charset=UTF-8", toJson(params).toString().getBytes("UTF-8"));
					reply = toBundle(new JSONObject(text));
				} catch (IOException | JSONException e) {
					reply = new Bundle();
					reply.putInt(ApiRequest.RESULT_CODE, ApiRequest.NETWORK_ERROR);
					reply.putString(ApiRequest.RESULT_MESSAGE, app.getString(R.string.res_code_network_error));
				}
				Message msg = handler.obtainMessage(what);
				msg.setData(reply);
				handler.sendMessage(msg);
			}
		}, "RequestSender-" + what).start();
	}

	private static JSONObject toJson(Bundle bundle) throws JSONException {
		JSONObject json = new JSONObject();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				json.put(key, value instanceof Bundle ? toJson((Bundle) value) : value);
			}
		}
		return json;
	}

	/** Keys keep their type prefix; objects and arrays become Bundles, arrays keyed "0", "1", ... */
	private static Bundle toBundle(JSONObject json) throws JSONException {
		Bundle bundle = new Bundle();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = json.get(key);
			if (value instanceof JSONObject) {
				bundle.putBundle(key, toBundle((JSONObject) value));
			} else if (value instanceof JSONArray) {
				JSONArray array = (JSONArray) value;
				JSONObject items = new JSONObject();
				for (int i = 0; i < array.length(); i++) {
					items.put(String.valueOf(i), array.get(i));
				}
				bundle.putBundle(key, toBundle(items));
			} else if (key.startsWith("int_")) {
				bundle.putInt(key, json.getInt(key));
			} else if (key.startsWith("long_")) {
				bundle.putLong(key, json.getLong(key));
			} else if (key.startsWith("float_")) {
				bundle.putFloat(key, (float) json.getDouble(key));
			} else if (value != JSONObject.NULL) {
				bundle.putString(key, json.getString(key));
			}
		}
		return bundle;
	}
}
