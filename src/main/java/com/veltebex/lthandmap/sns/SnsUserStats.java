package com.veltebex.lthandmap.sns;

import android.content.Context;
import android.content.SharedPreferences;

/** The member's points and level title as the last profile or member reply gave them. */
public class SnsUserStats {
	private final SharedPreferences preferences;

	public SnsUserStats(Context context) {
		preferences = context.getSharedPreferences("veltebexUserInfo", Context.MODE_PRIVATE);
	}

	public int getPoints() {
		return preferences.getInt("points", 0);
	}

	public String getLevelTitle() {
		return preferences.getString("level_title", null);
	}
}
