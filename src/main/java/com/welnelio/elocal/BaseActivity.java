/*
 * Base for the app's activities. It registers each instance with CTApplication for its whole
 * lifetime, reports every resume and pause to two statistics services, and gives subclasses
 * mContext and a back handler.
 */
package com.welnelio.elocal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.eshore.network.stat.NetStat;

/**
 * 基类Activity，所有其它Activity继承此Activity
 */
public class BaseActivity extends Activity {

	/**
	 * The activity itself, kept as a field so subclasses and their inner classes can use it as a
	 * Context.
	 */
	protected Activity mContext = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Every subclass instance is on the application's activity list from creation to destruction.
		super.onCreate(savedInstanceState);
		((CTApplication) getApplication()).addActivityToList(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((CTApplication) getApplication()).removeActivityFromList(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 百度移动统计
		StatService.onResume(mContext);
		// 电信平台统计
		NetStat.onResumePage();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 百度移动统计
		StatService.onPause(mContext);
		// 电信平台统计
		NetStat.onPausePage(mContext.getClass().getName());
	}

	/**
	 * 返回按钮事件
	 */
	public void onBackClick(View v) {
		mContext.finish();
	}

}
