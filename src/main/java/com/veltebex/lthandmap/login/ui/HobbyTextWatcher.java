/*
 * Cuts the hobby text back to MAX characters as it is edited, and tells the user by toast.
 */
package com.veltebex.lthandmap.login.ui;

import android.text.Editable;
import android.widget.Toast;

import com.welnelio.elocal.R;
import com.veltebex.lthandmap.util.AfterTextWatcher;

/** Hobbies are kept to MAX characters. */
class HobbyTextWatcher extends AfterTextWatcher {
	static final int MAX = 50;

	private final UserInfoActivity activity;

	HobbyTextWatcher(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > MAX) {
			// Deleting from index MAX to the end keeps the first 50 characters, so pasting 60
			// characters drops the last 10.
			s.delete(MAX, s.length());
			Toast.makeText(activity, activity.getString(R.string.user_info_hobby_too_long, MAX), Toast.LENGTH_SHORT).show();
		}
	}
}
