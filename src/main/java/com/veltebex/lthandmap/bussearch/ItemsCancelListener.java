package com.veltebex.lthandmap.bussearch;

import android.content.DialogInterface;

/** A cancelled choice leaves the route options alone in the items. */
class ItemsCancelListener implements DialogInterface.OnCancelListener {

	private final BusEditActivity activity;

	ItemsCancelListener(BusEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.resizeItems(0);
		activity.resetItems();
	}
}
