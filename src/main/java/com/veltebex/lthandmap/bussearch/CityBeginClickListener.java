/*
 * Opens ProSelectActivity for a result and passes the activity's childCity under the extra
 * "child"; the request code tells which of the two city fields the answer is for.
 */
package com.veltebex.lthandmap.bussearch;

import android.content.Intent;
import android.view.View;

import com.veltebex.lthandmap.city.ProSelectActivity;

/** Opens the city picker for the start city (88888; CityEndClickListener: the end city, 99999). */
class CityBeginClickListener implements View.OnClickListener {

	private final BusEditActivity activity;
	private final int requestCode;

	/**
	 * The start-city default is 88888; CityEndClickListener passes 99999 through the other
	 * constructor.
	 */
	CityBeginClickListener(BusEditActivity activity) {
		this(activity, 88888);
	}

	CityBeginClickListener(BusEditActivity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, ProSelectActivity.class);
		intent.putExtra("child", activity.childCity);
		// The picked city returns to the activity's onActivityResult under this requestCode.
		activity.startActivityForResult(intent, requestCode);
	}
}
