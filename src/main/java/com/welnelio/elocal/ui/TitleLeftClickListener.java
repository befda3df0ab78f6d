package com.welnelio.elocal.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * The title bar's left button: with a left flag set it goes to the title's listener, otherwise it
 * closes the screen.
 */
public class TitleLeftClickListener implements View.OnClickListener {
	private final TitleView titleView;
	private final Context context;

	public TitleLeftClickListener(TitleView titleView, Context context) {
		this.titleView = titleView;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		if (titleView.leftFlag != -1 && titleView.titleBtnClick != null) {
			titleView.titleBtnClick.onTitleBtnLeft();
		} else if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
