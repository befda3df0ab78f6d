/*
 * Handles the reply to a promotion code. With a body it saves the new points and level title and
 * refreshes the ids; without one it shows the server's reason, or the invalid-code text.
 */
package com.veltebex.lthandmap.login.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renvelin.lbswm.api.ApiRequest;
import com.welnelio.elocal.R;

/** The member reply (28) to a promotion code: the new points, or why the code was refused. */
class UserInfoResponseListener extends Handler {

	private final UserInfoActivity activity;

	UserInfoResponseListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.hideProgress();
		Bundle reply = msg.getData();
		Bundle body = ApiRequest.getData(reply);
		if (body == null) {
			String message = ApiRequest.getResultMessage(reply);
			// An empty server message gets the invalid-code text in its place.
			Toast.makeText(activity, activity.isEmpty(message) ? activity.getString(R.string.register_invalid_promotion_code)
					: message, Toast.LENGTH_SHORT).show();
			return;
		}
		// Only the points and level title change here; the profile fields and the reload flag are
		// left alone.
		UserInfoHandler.savePoints(activity, body);
		activity.refreshUserIds();
		Toast.makeText(activity, R.string.promotion_code_accepted, Toast.LENGTH_SHORT).show();
	}
}
