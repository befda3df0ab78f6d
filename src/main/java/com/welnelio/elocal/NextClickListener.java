/*
 * Moves the shared selectedIndex forward by one and shows that item. It does nothing when no route
 * is selected or the last item is shown: with five items, index 4 stays at 4.
 */
package com.welnelio.elocal;

import android.view.View;

/**
 * 路线弹窗移到下一个路口
 */
class NextClickListener implements View.OnClickListener {

	private final VeltebexHandmapView view;

	NextClickListener(VeltebexHandmapView view) {
		this.view = view;
	}

	public void onClick(View v) {
		if (view.routeSelector != null && view.selectedIndex < view.routeSelector.size() - 1) {
			view.selectedIndex++;
			view.routeSelector.showItem(view.mapView, view.selectedIndex);
		}
	}
}
