package com.veltebex.lthandmap.bussearch;

import android.content.SharedPreferences;

/** Saves the navigation switch in prefs "savegeopoint": NavFlag, and NavModleFlag once it was set. */
class NavSwitchListener implements SlipSwitch.OnSwitchListener {

	private final NavSettingActivity activity;

	NavSwitchListener(NavSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSwitched(boolean isSwitchOn) {
		SharedPreferences.Editor editor = activity.getSharedPreferences("savegeopoint", 0).edit();
		editor.putString("NavModleFlag", isSwitchOn ? "1" : "0");
		editor.putBoolean("NavFlag", isSwitchOn);
		editor.commit();
	}
}
