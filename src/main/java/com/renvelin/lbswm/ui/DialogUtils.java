package com.renvelin.lbswm.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.renvelin.lbswm.api.ApiRequest;
import com.welnelio.elocal.R;
import com.welnelio.elocal.view.DialogBuilder;

/**
 * Dialogs of the store screens.
 */
public class DialogUtils {

	/** Tells the result code of a failed request; the listener runs on OK. */
	public static void showErrorDialog(Context context, int code, DialogInterface.OnClickListener listener) {
		String message = code == ApiRequest.NETWORK_ERROR ? context.getString(R.string.res_code_network_error)
				: context.getString(R.string.res_code_error, code);
		DialogBuilder.createBuilder(context).setTitle(R.string.ui_utils_error_title).setMessage(message)
				.setPositiveButton(R.string.ui_utils_ok, listener).show();
	}
}
