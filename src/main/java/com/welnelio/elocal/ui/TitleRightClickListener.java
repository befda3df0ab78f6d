package com.welnelio.elocal.ui;

import android.view.View;

/**
 * The title bar's right button goes to the title's listener.
 */
public class TitleRightClickListener implements View.OnClickListener {
	private final TitleView titleView;

	public TitleRightClickListener(TitleView titleView) {
		this.titleView = titleView;
	}

	@Override
	public void onClick(View v) {
		if (titleView.titleBtnClick != null) {
			titleView.titleBtnClick.onTitleBtnRight();
		}
	}
}
