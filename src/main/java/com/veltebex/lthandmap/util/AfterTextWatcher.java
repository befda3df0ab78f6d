package com.veltebex.lthandmap.util;

import android.text.TextWatcher;

/** A TextWatcher that acts on afterTextChanged alone. */
public abstract class AfterTextWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
