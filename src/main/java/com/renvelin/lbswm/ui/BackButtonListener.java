package com.renvelin.lbswm.ui;

import android.app.Activity;
import android.view.View;

/**
 * Leaves the screen the search bar is on.
 */
public class BackButtonListener implements View.OnClickListener {
	private final SearchBar bar;

	public BackButtonListener(SearchBar bar) {
		this.bar = bar;
	}

	@Override
	public void onClick(View v) {
		((Activity) bar.context).finish();
	}
}
