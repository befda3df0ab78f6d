package com.renvelin.lbswm.ui;

import android.view.View;

import com.welnelio.elocal.R;

/**
 * The main screen's data dialog (app_man_dialog), shown in place of the tabs and the panel.
 */
public class DialogController {
	private final View dialog;

	public DialogController(UiMainActivity activity) {
		dialog = activity.findViewById(R.id.app_man_dialog);
	}

	public void setVisible(boolean visible, PanelData data) {
		dialog.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean isVisible() {
		return dialog.getVisibility() == View.VISIBLE;
	}

	/** Holds nothing to let go of. */
	public void destroy() {
	}
}
