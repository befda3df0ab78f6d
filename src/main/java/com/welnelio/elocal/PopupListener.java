/*
 * Ignores which popup position was tapped and always opens the full route detail list.
 */
package com.welnelio.elocal;

import com.veltebex.mapapi.PopupClickListener;

/**
 * 点路线弹窗显示路线详细信息
 */
class PopupListener implements PopupClickListener {

	private final VeltebexHandmapView view;

	PopupListener(VeltebexHandmapView view) {
		this.view = view;
	}

	public void onPopupClick(int position) {
		view.showNavDetailList();
	}
}
