package com.veltebex.lthandmap.city;

import android.view.View;

import com.welnelio.elocal.R;

/** The header row stands for the whole country: the map is set to the country's centre. */
class HeaderClickListener implements View.OnClickListener {
	/** Centre of the country, E5. */
	private static final int COUNTRY_LON = 10400000;
	private static final int COUNTRY_LAT = 3500000;

	private final ProSelectActivity activity;

	HeaderClickListener(ProSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.headerText.setBackgroundResource(R.drawable.lt_list_pressed_two);
		activity.selectedGroup = -2;
		activity.applyState(COUNTRY_LON, COUNTRY_LAT, activity.zoomLevel);
	}
}
