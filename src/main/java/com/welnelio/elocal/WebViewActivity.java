/*
 * Shows a web page whose address comes from the "url" intent extra, and closes at once when that
 * extra is missing or empty. onCreate sets the layout and checks the URL before initViews
 * configures the WebView and starts the load. An optional "title" extra decides whether the title
 * bar is shown. A chrome client drives the progress bar. A view client sends tel: links to the
 * dialer and loads every other link inside the same WebView.
 */
package com.welnelio.elocal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welnelio.elocal.view.TitleControl;

public class WebViewActivity extends BaseActivity{
	
	private TitleControl mTitle;
	private WebView mWebView;
	private ProgressBar pbLoading;
	private String url;
	private String title;

	/**
	 * Created on the main thread, so posted work runs there; the JavaScript bridge below relies on
	 * this because bridge methods are called off the UI thread.
	 */
	private Handler mHandler = new Handler();
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Must come before setContentView, or the window feature request fails.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.webview);
	    url=getIntent().getStringExtra("url");
	    // Without a usable address there is nothing to show; the return keeps initViews from
	    // running with a null url.
	    if(url==null||url.equals("")){
	        finish();
	        return;
	    }
	    initViews();
	    pbLoading = (ProgressBar) findViewById(R.id.pb_load);
    }
	private void initViews() {
		mWebView = (WebView) findViewById(R.id.wv);
		mTitle = (TitleControl) findViewById(R.id.tc);
		title=getIntent().getStringExtra("title");
		// Title bar only for a non-empty "title" extra; GONE otherwise so it takes no layout
		// space.
		if(title!=null&&!title.equals("")){
			mTitle.setVisibility(View.VISIBLE);
            mTitle.setTitle(title);
        }else{
        	mTitle.setVisibility(View.GONE);
        }

		// 滚动条覆盖在内容内部
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// setting
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(false);
		webSettings.setBuiltInZoomControls(false);

		// Scale is a percentage, so pages start at 75% size.
		mWebView.setInitialScale(75); 
		
		// Page script sees this object as "demo"; calling demo.clickOnAndroid() makes the page run
		// its own wave() function.
		mWebView.addJavascriptInterface(new Object() {
			public void clickOnAndroid() {
				// WebView calls must happen on the UI thread, so the load is posted through
				// mHandler.
				mHandler.post(new Runnable() {
					public void run() {
						mWebView.loadUrl("javascript:wave()");
					}
				});
			}
		}, "demo");

		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden; below that it is made visible again if needed, so a
				// new navigation shows progress again.
				if (newProgress == 100) {
					pbLoading.setVisibility(View.GONE);
				} else if(!pbLoading.isShown()){
					pbLoading.setVisibility(View.VISIBLE);
				}
				pbLoading.setProgress(newProgress);
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = false;
				// 处理拨号事件
				if(url.substring(0, 4).equals("tel:"))
				{
					// ACTION_DIAL only opens the dialer with the number filled in; it does not
					// place the call.
					Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse(url));  
					startActivity(intent);
					ret = true;
				}
				else{
					// Loading here and returning true keeps every non-tel link inside this
					// WebView.
					view.loadUrl(url);
					ret = true;
				}
				return ret;
			}
		});
		// Surrounding whitespace in the extra is dropped before loading.
		mWebView.loadUrl(url.trim());
	}

}
