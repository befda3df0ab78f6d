package com.veltebex.lthandmap.login.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.welnelio.elocal.R;

/** Hobbies are kept to MAX characters. */
class HobbyTextWatcher implements TextWatcher {
	static final int MAX = 50;

	private final UserInfoActivity activity;

	HobbyTextWatcher(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > MAX) {
			s.delete(MAX, s.length());
			Toast.makeText(activity, activity.getString(R.string.user_info_hobby_too_long, MAX), Toast.LENGTH_SHORT).show();
		}
	}
}
