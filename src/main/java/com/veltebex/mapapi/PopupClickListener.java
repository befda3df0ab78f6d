/*
 * Callback a route popup calls when it is tapped, with the tapped item's position.
 */
package com.veltebex.mapapi;

/**
 * 路线弹窗的点击监听
 */
public interface PopupClickListener {

	void onPopupClick(int position);
}
