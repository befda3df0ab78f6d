package com.veltebex.lthandmap.bussearch;

import android.view.View;
import android.widget.AdapterView;

/** A stored place picked for the start (EndItemClickListener: the end) becomes the newest one. */
class BeginItemClickListener implements AdapterView.OnItemClickListener {

	private final BusEditActivity activity;

	BeginItemClickListener(BusEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.saveBusPoint((String) parent.getItemAtPosition(position));
	}
}
