package com.renvelin.market.ui;

/**
 * Whether the market's prompt dialogs are shown: the settings screen's check box, on until it is
 * unchecked.
 */
public class ShowDialogSetting {
	private static boolean enabled = true;

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean on) {
		enabled = on;
	}
}
