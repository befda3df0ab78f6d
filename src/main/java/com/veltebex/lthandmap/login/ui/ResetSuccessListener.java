/*
 * Closes the password screen with result 205, the same way ModifySuccessListener does.
 */
package com.veltebex.lthandmap.login.ui;

class ResetSuccessListener extends ModifySuccessListener {

	ResetSuccessListener(ModifyPasswordActivity activity) {
		super(activity);
	}
}
