package com.renvelin.lbswm.ui;

import android.view.View;

import com.welnelio.elocal.R;

/**
 * The main screen's mode view and panel (app_man_mode, app_man_panel), shown in place of the tabs.
 */
public class PanelController {
	private final View mode;
	private final View panel;

	public PanelController(UiMainActivity activity) {
		mode = activity.findViewById(R.id.app_man_mode);
		panel = activity.findViewById(R.id.app_man_panel);
	}

	public void setModeVisible(boolean visible) {
		mode.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setPanelVisible(boolean visible) {
		panel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean isModeVisible() {
		return mode.getVisibility() == View.VISIBLE;
	}

	public boolean isPanelVisible() {
		return panel.getVisibility() == View.VISIBLE;
	}

	/** Holds nothing to let go of. */
	public void destroy() {
	}
}
