package com.veltebex.lthandmap.poisearch;

import android.view.View;

/** The results go to the map (result 3 with the keyword). */
class MapButtonClickListener implements View.OnClickListener {

	private final PoiInfoListActivity activity;

	MapButtonClickListener(PoiInfoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finishWithKey();
	}
}
