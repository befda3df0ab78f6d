package com.renvelin.lbswidget;

import android.content.Context;
import android.content.Intent;

/**
 * Answers a widget's request to the host: the result of a payment goes out as the broadcast
 * ACTION_BESTPAY_CALLBACK with the result code in EXTRA_CODE (2 when the user backed out).
 */
public class LbsWidgetCallback {
	public static final String ACTION_BESTPAY_CALLBACK = "com.renvelin.lbswidget.BESTPAY_CALLBACK";
	public static final String EXTRA_CODE = "code";

	public static void callStartBestpayCallback(Context context, int code) {
		Intent intent = new Intent(ACTION_BESTPAY_CALLBACK);
		intent.putExtra(EXTRA_CODE, code);
		context.sendBroadcast(intent);
	}
}
