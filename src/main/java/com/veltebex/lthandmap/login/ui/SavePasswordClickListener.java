/*
 * Shows a tip when the save-password box is ticked; unticking shows nothing, and this listener
 * only shows the tip.
 */
package com.veltebex.lthandmap.login.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.welnelio.elocal.R;

/** Ticking "save password" says where it is kept. */
class SavePasswordClickListener implements View.OnClickListener {

	private final LoginMainActivity activity;

	SavePasswordClickListener(LoginMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The box has already toggled when onClick runs, so isChecked gives the new state.
		if (((CheckBox) v).isChecked()) {
			Toast.makeText(activity, R.string.login_main_save_password_tip, Toast.LENGTH_SHORT).show();
		}
	}
}
