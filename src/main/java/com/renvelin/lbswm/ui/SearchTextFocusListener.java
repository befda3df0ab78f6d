/*
 * Hides the soft keyboard when the search field loses focus, using the field's own window token.
 */
package com.renvelin.lbswm.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The keyboard goes away with the search field's focus.
 */
public class SearchTextFocusListener implements View.OnFocusChangeListener {
	private final SearchBar bar;

	public SearchTextFocusListener(SearchBar bar) {
		this.bar = bar;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus does nothing; the bar's context only supplies the input method service.
		if (!hasFocus) {
			((InputMethodManager) bar.context.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
}
