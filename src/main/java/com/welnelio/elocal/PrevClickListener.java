/*
 * Moves the shared selectedIndex back by one and shows that item; at index 0, or with no route
 * selected, the click is ignored.
 */
package com.welnelio.elocal;

import android.view.View;

/**
 * 路线弹窗移到上一个路口
 */
class PrevClickListener implements View.OnClickListener {

	private final VeltebexHandmapView view;

	PrevClickListener(VeltebexHandmapView view) {
		this.view = view;
	}

	public void onClick(View v) {
		if (view.routeSelector != null && view.selectedIndex > 0) {
			view.selectedIndex--;
			view.routeSelector.showItem(view.mapView, view.selectedIndex);
		}
	}
}
