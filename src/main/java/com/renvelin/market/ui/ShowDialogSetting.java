package com.renvelin.market.ui;

/**
 * Whether the market's prompt dialogs are shown (the settings screen's check box); they are.
 */
public class ShowDialogSetting {

	public static boolean isEnabled() {
		return true;
	}
}
