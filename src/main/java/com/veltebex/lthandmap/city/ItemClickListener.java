package com.veltebex.lthandmap.city;

import android.view.View;
import android.widget.AdapterView;

/** A suggestion picked from the drop-down is confirmed as typed. */
class ItemClickListener implements AdapterView.OnItemClickListener {

	private final ProSelectActivity activity;

	ItemClickListener(ProSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.confirmCity();
	}
}
