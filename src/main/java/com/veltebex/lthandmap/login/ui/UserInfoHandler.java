/*
 * Fills UserInfoActivity from the profile reply, writes the same fields to preferences, saves the
 * points, refreshes the ids and clears the reload flag. Without a body only the result message is
 * shown.
 */
package com.veltebex.lthandmap.login.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.renvelin.lbswm.api.ApiRequest;

/** The profile reply (17): shown, kept for the next visit, and the member points with it. */
class UserInfoHandler extends Handler {

	private final UserInfoActivity activity;

	UserInfoHandler(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.hideProgress();
		Bundle reply = msg.getData();
		Bundle body = ApiRequest.getData(reply);
		// Without a body nothing is saved and the reload flag is left unchanged, so a flag set by
		// logout still stands.
		if (body == null) {
			Toast.makeText(activity, ApiRequest.getResultMessage(reply), Toast.LENGTH_SHORT).show();
			return;
		}
		String sex = body.getString("str_sex");
		// The views are set through setTextIfNotEmpty, while the preferences below get every value
		// just as it came.
		activity.setTextIfNotEmpty(activity.nickNameText, body.getString("str_nick_name"));
		activity.setTextIfNotEmpty(activity.userNameText, body.getString("str_user_name"));
		activity.setTextIfNotEmpty(activity.sexText, sex);
		activity.setTextIfNotEmpty(activity.birthdayText, body.getString("str_birthday"));
		activity.setTextIfNotEmpty(activity.professionText, body.getString("str_profession"));
		activity.setTextIfNotEmpty(activity.addressText, body.getString("str_address"));
		activity.setTextIfNotEmpty(activity.hobbyText, body.getString("str_hobby"));
		activity.sexImage.setImageResource(activity.sexIconRes(sex));
		// Address goes before profession here, the same order SubmitResponseListener uses for
		// saveUserInfoPrefs.
		UserInfoActivity.saveUserInfoPrefs(activity, body.getString("str_nick_name"), body.getString("str_user_name"),
				sex, body.getString("str_birthday"), body.getString("str_address"), body.getString("str_profession"),
				body.getString("str_hobby"));
		savePoints(activity, body);
		activity.refreshUserIds();
		// Cleared last, only after a reply with a body has been applied in full.
		UserInfoActivity.setNeedsReload(false);
	}

	/** Points and level title as SnsUserStats reads them. */
	static void savePoints(Context context, Bundle body) {
		// A missing int_points reads as 0; both keys go to the same veltebexUserInfo file that
		// logout clears.
		context.getSharedPreferences("veltebexUserInfo", Context.MODE_PRIVATE).edit()
				.putInt("points", body.getInt("int_points")).putString("level_title", body.getString("str_level_title"))
				.commit();
	}
}
