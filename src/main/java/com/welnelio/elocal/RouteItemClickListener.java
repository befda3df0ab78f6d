/*
 * Dismisses the dialog it was built with. When a route is selected, it makes the tapped row the
 * shared selectedIndex and shows that item. The row position is used directly as the item index,
 * so the list must follow the popup adapter's order.
 */
package com.welnelio.elocal;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * 在路线详细信息中选一项：关闭列表，路线弹窗移到该路口
 */
class RouteItemClickListener implements AdapterView.OnItemClickListener {

	private final VeltebexHandmapView view;
	private final Dialog dialog;

	RouteItemClickListener(VeltebexHandmapView view, Dialog dialog) {
		this.view = view;
		this.dialog = dialog;
	}

	public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
		dialog.dismiss();
		if (view.routeSelector != null) {
			view.selectedIndex = position;
			view.routeSelector.showItem(view.mapView, position);
		}
	}
}
