/*
 * A tap on the search button confirms the typed city through ProSelectActivity.confirmCity.
 */
package com.veltebex.lthandmap.city;

import android.view.View;

class SearchClickListener implements View.OnClickListener {

	private final ProSelectActivity activity;

	SearchClickListener(ProSelectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Confirms the same way the Enter key and a picked suggestion do.
		activity.confirmCity();
	}
}
