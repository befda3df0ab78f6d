/*
 * Dismisses the dialog of the password screen, as ResetCancelListener does.
 */
package com.veltebex.lthandmap.login.ui;

class ValidationErrorListener extends ResetCancelListener {

	ValidationErrorListener(ModifyPasswordActivity activity) {
		super(activity);
	}
}
