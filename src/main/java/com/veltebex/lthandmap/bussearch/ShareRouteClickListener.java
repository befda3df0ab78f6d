/*
 * Shares the plan through the system chooser as plain text, with the road detail string as the
 * subject.
 */
package com.veltebex.lthandmap.bussearch;

import android.content.Intent;
import android.view.View;

import com.welnelio.elocal.R;
import com.welnelio.elocal.VeltebexGlobalApplication;

/** Sends the plan as text: from, to and the steps. */
class ShareRouteClickListener implements View.OnClickListener {

	private final BusDetailActivity activity;

	ShareRouteClickListener(BusDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		VeltebexGlobalApplication app = (VeltebexGlobalApplication) activity.getApplication();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.road_detail));
		// Example: keyword "A", city "B" and description "D" give the text "A → B：D".
		intent.putExtra(Intent.EXTRA_TEXT, app.getSearchKeyword() + " → " + app.getSearchCity() + "："
				+ activity.routeDescription);
		// The chooser lets the user pick the app that receives the text.
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
	}
}
