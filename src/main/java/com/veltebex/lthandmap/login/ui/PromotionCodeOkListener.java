/*
 * When OK is pressed, reads the code from the dialog's field and passes it to the activity's
 * requestUserInfo.
 */
package com.veltebex.lthandmap.login.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.welnelio.elocal.R;

/** The typed promotion code goes with the member request (28). */
class PromotionCodeOkListener implements DialogInterface.OnClickListener {

	private final UserInfoActivity activity;

	PromotionCodeOkListener(UserInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The code is trimmed, so a code of only spaces counts as empty and is refused with a
		// toast.
		String code = ((EditText) ((Dialog) dialog).findViewById(R.id.promotion_code_et)).getText().toString().trim();
		if (activity.isEmpty(code)) {
			Toast.makeText(activity, R.string.promotion_code_empty, Toast.LENGTH_SHORT).show();
		} else {
			activity.requestUserInfo(code);
		}
	}
}
