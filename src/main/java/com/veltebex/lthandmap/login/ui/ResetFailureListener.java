/*
 * Dismisses the dialog of the password screen, the same way its superclass does.
 */
package com.veltebex.lthandmap.login.ui;

class ResetFailureListener extends ResetCancelListener {

	ResetFailureListener(ModifyPasswordActivity activity) {
		super(activity);
	}
}
