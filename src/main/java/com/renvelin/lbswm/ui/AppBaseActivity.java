package com.renvelin.lbswm.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * A store screen: the replies of its requests (RequestSender) come to handleMessage on the main
 * thread through handler, which requestHandler names too.
 */
public abstract class AppBaseActivity extends Activity {
	protected Handler handler;
	protected Handler requestHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new MessageHandler(this);
		requestHandler = handler;
	}

	public abstract void handleMessage(Message msg);
}
