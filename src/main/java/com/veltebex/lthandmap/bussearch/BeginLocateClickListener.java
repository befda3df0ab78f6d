/*
 * Builds the items for the start or end choice dialog. It reloads the stored places, sizes and
 * resets the items array, then copies the places in after the route options before opening the
 * dialog.
 */
package com.veltebex.lthandmap.bussearch;

import android.view.View;

import com.welnelio.elocal.R;

/**
 * The choices for the start (EndLocateClickListener: the end): the route options, then the stored
 * places.
 */
class BeginLocateClickListener implements View.OnClickListener {

	private final BusEditActivity activity;
	private final int titleResId;

	BeginLocateClickListener(BusEditActivity activity) {
		this(activity, R.string.bus_choose_start);
	}

	BeginLocateClickListener(BusEditActivity activity, int titleResId) {
		this.activity = activity;
		this.titleResId = titleResId;
	}

	@Override
	public void onClick(View v) {
		activity.titleResId = titleResId;
		activity.loadBusPoints();
		activity.resizeItems(activity.busPoints.size());
		activity.resetItems();
		for (int i = 0; i < activity.busPoints.size(); i++) {
			// Places follow the route options, so with 3 options the first place goes to index 3.
			activity.items[activity.routeOptions.length + i] = (String) activity.busPoints.elementAt(i);
		}
		activity.showItemsDialog();
	}
}
