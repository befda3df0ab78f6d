/*
 * Title-less progress dialog with a transparent window background and one message line from the
 * progress_dialog layout. The static show helpers build, configure and display it in one call and
 * return it so the caller can dismiss it. The two-argument form makes it impossible to cancel by
 * the back key or an outside touch, so only the caller can close it.
 */
package com.welnelio.elocal.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.welnelio.elocal.R;

public class MyProgressDialog extends Dialog {

	private TextView tvMessage;

	public MyProgressDialog(Context context) {
		super(context);

		init();
	}

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);

		init();
	}

	public MyProgressDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

		init();
	}

	private void init() {
		// Window features must be requested before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		
		tvMessage = (TextView) findViewById(R.id.TvMessage);
	}
	
	/**
	 * 设置提示信息
	 * 
	 * @param strMessage
	 */
	public void setMessage(String strMessage) {
		tvMessage.setText(strMessage);
	}
	
	public static MyProgressDialog show(Context context, String message) {
		return show(context, message, false, false);
	}

	public static MyProgressDialog show(Context context, String message,
			boolean cancelOnTouchOutside, boolean cancelable) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
		dialog.setCancelable(cancelable);
		// The dialog is already visible when it is returned, so callers only keep the reference to
		// dismiss it later.
		dialog.show();
		return dialog;
	}
}
