package com.veltebex.lthandmap.bussearch;

import android.view.View;
import android.widget.AdapterView;

import com.welnelio.elocal.VeltebexGlobalApplication;

/** A step picked in the list is the one the map shows first. */
class RouteItemClickListener implements AdapterView.OnItemClickListener {

	private final BusDetailActivity activity;

	RouteItemClickListener(BusDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((VeltebexGlobalApplication) activity.getApplication()).setCurrentIndex(position);
		activity.finishWithResult();
	}
}
