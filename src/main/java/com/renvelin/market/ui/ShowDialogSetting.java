package com.renvelin.market.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether the market's prompt dialogs are shown: the settings screen's check box, on until it is
 * unchecked. Kept in the preferences beside the night-navigation switch.
 */
public class ShowDialogSetting {
	private static SharedPreferences preferences;

	/** Called where the application sets up. */
	public static void init(Context context) {
		preferences = context.getSharedPreferences("savegeopoint", Context.MODE_PRIVATE);
	}

	public static boolean isEnabled() {
		return preferences.getBoolean("ShowDialog", true);
	}

	public static void setEnabled(boolean on) {
		preferences.edit().putBoolean("ShowDialog", on).commit();
	}
}
