/*
 * Stores the tapped row's position in the application object as the page number, then has
 * BusPlanActivity open the detail screen.
 */
package com.veltebex.lthandmap.bussearch;

import android.view.View;
import android.widget.AdapterView;

import com.welnelio.elocal.VeltebexGlobalApplication;

/** The picked plan is the page BusDetailActivity shows. */
class PlanItemClickListener implements AdapterView.OnItemClickListener {

	private final BusPlanActivity activity;

	PlanItemClickListener(BusPlanActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((VeltebexGlobalApplication) activity.getApplication()).setPageNo(position);
		// The page number is stored before the detail screen is opened.
		activity.openDetailActivity();
	}
}
