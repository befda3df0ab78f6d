/*
 * Hosts the RocketView shared through WidgetManager inside a frame, with an optional floating
 * layout above it. A page is loaded from the "url" extra unless the screen was opened from the
 * home page and the shared view already has a page. The activity listens for SHOWMAP broadcasts
 * while it lives. On destroy it detaches the view and, depending on releaseOnDestroy, either
 * releases it or restores its chrome client. The back key steps back through web history.
 */
package com.renvelin.lbswidget;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welnelio.elocal.VeltebexHandmapActivity;
import com.welnelio.elocal.R;
import com.renvelin.rocket.RocketView;

/**
 *   单个地图界面
 * @ClassName: LBSSingleMapActivity 
 * @Description: 显示网页的wEB
 */
public class LBSSingleMapActivity extends Activity  {

	private RocketView webView;
	private FrameLayout mainFrame;
	private ShowMapReceiver mapReceiver;
	/**
	 * When true, onDestroy releases the shared view; when false it keeps it and restores its
	 * chrome client instead. It is package-visible so other code in the package can change it.
	 */
	boolean releaseOnDestroy = true;

	/**
	 * @Description: 添加悬浮效果
	 */
	private void addFloatView()
	{
		// With no Intent or no extra the float layout is shown.
		boolean showfloatview = true;
		Intent intent = getIntent();
		if (intent != null) {
			showfloatview = intent.getBooleanExtra("showfloatview", true);
		}
		if (showfloatview) {
			LinearLayout floatLayout = (LinearLayout)findViewById(R.id.float_layout);
			floatLayout.setVisibility(View.VISIBLE);
			// The first child is a spacer of height loaderHeight; the second, with weight 1, takes
			// the remaining space.
			floatLayout.addView(new LinearLayout(this), 
					new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT, VeltebexHandmapActivity.loaderHeight));
	        floatLayout.addView(new LinearLayout(this), 
	        		new LinearLayout.LayoutParams( 
	        				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loong_singlemap);
		mainFrame = (FrameLayout)findViewById(R.id.mainFrame);
		
		webView = WidgetManager.getRocketView();
		// Index 0 puts the web view beneath the frame's other children, so the float layout draws
		// on top.
		mainFrame.addView(webView, 0);
		
		boolean fromhomepage = true;
		Intent intent = getIntent();
		if (intent != null) {
			fromhomepage = intent.getBooleanExtra("fromhomepage", true);
		}
		
        addFloatView();
		
		// For example, fromhomepage false always loads the url; true loads it only when the shared
		// view has no page yet, so an existing page is kept.
		if (!fromhomepage || webView.getUrl() == null) { 
			String url = getIntent().getStringExtra("url");
			webView.loadUrl(url);
		}
		//对IntentFilter内容的处理
		IntentFilter intentFilter = new IntentFilter("renvelin.intent.action.SHOWMAP");
		mapReceiver = new ShowMapReceiver(this);
		registerReceiver(mapReceiver, intentFilter);
		webView.setWebChromeClient(new MapWebChromeClient(this, webView, this));
	}

	@Override
	public void onDestroy() {
		// The view is detached from this frame first, so the shared view has no parent here when
		// it is released or reused.
		mainFrame.removeView(webView);
		super.onDestroy();
		if (releaseOnDestroy) {
			WidgetManager.releaseRocketView();
		} else {
			webView.restoreWebChromeClient();
		}
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(mapReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (webView == null)
			return super.onKeyDown(keyCode, event);

		// 按返回键应返回上一个页面而不是关闭Activity
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()){
				webView.goBack();
				return true;
			}
			else
				return super.onKeyDown(keyCode, event);
		}
		// Keys other than back are reported unhandled without calling super.
		return false;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Intents without a url are ignored, so the current page stays.
		if (intent == null || !intent.hasExtra("url")) return;
		String url = intent.getStringExtra("url");
		webView.loadUrl(url);
	}

}
