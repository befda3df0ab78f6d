/*
 * Keeps the values the user submitted, because the reply is only checked for success. On success
 * these values are written to preferences and shown in the views, the new header is saved if there
 * is one, and the screen leaves edit mode.
 */
package com.veltebex.lthandmap.login.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.renvelin.lbswm.api.ApiRequest;
import com.welnelio.elocal.R;

/** The update reply (20): the saved profile is shown and kept, the new photo too. */
class SubmitResponseListener extends Handler {

	private final UserInfoActivity activity;
	private final String nickName, userName, sex, birthday, career, address, hobby;

	SubmitResponseListener(UserInfoActivity activity, String nickName, String userName, String sex, String birthday,
			String career, String address, String hobby) {
		this.activity = activity;
		this.nickName = nickName;
		this.userName = userName;
		this.sex = sex;
		this.birthday = birthday;
		this.career = career;
		this.address = address;
		this.hobby = hobby;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.hideProgress();
		// On failure nothing is saved or shown and the screen stays in edit mode; the server's
		// message is toasted, or the generic save-failed text when it is empty.
		if (!ApiRequest.isSuccess(msg.getData())) {
			String message = ApiRequest.getResultMessage(msg.getData());
			Toast.makeText(activity, activity.isEmpty(message) ? activity.getString(R.string.user_info_save_failed) : message,
					Toast.LENGTH_SHORT).show();
			return;
		}
		// saveUserInfoPrefs takes address before career, the opposite of this constructor's order.
		UserInfoActivity.saveUserInfoPrefs(activity, nickName, userName, sex, birthday, address, career, hobby);
		show(activity.nickNameText, nickName);
		show(activity.userNameText, userName);
		show(activity.sexText, sex);
		show(activity.birthdayText, birthday);
		show(activity.professionText, career);
		show(activity.addressText, address);
		show(activity.hobbyText, hobby);
		activity.sexImage.setImageResource(activity.sexIconRes(sex));
		// The header is written to file only if the user changed it and a bitmap exists; the flag
		// is cleared either way, so a later save does not write it again.
		if (activity.headerChanged && activity.headerBitmap != null) {
			UserInfoActivity.saveHeaderFile(activity, UserInfoActivity.bitmapToPng(activity.headerBitmap));
		}
		activity.headerChanged = false;
		activity.exitEditMode();
		Toast.makeText(activity, R.string.user_info_save_success, Toast.LENGTH_SHORT).show();
	}

	/**
	 * An empty value shows the unknown text instead of a blank field.
	 */
	private void show(TextView view, String text) {
		view.setText(activity.isEmpty(text) ? activity.getString(R.string.user_info_unknown) : text);
	}
}
