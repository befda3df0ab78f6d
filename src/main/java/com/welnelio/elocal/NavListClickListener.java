/*
 * On each click, opens the route detail list on the handmap view; PopupListener triggers the same
 * action.
 */
package com.welnelio.elocal;

import android.view.View;

/**
 * 显示路线详细信息
 */
class NavListClickListener implements View.OnClickListener {

	private final VeltebexHandmapView view;

	NavListClickListener(VeltebexHandmapView view) {
		this.view = view;
	}

	public void onClick(View v) {
		view.showNavDetailList();
	}
}
