package com.veltebex.lthandmap.bussearch;

import android.view.View;

/** Back to the map, which shows the plan's steps (result 14). */
class ViewRouteClickListener implements View.OnClickListener {

	private final BusDetailActivity activity;

	ViewRouteClickListener(BusDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finishWithResult();
	}
}
