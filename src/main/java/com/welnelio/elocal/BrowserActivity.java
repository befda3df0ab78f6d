/*
 * Shows a web page in an in-app WebView with JavaScript enabled. onCreate first sends a launch
 * request (action 31) through RequestSender, then loads the "URL" extra, or a built-in default
 * address, with an "iab=true" parameter appended. The web and chrome clients drive the progress
 * bar and the title. Back steps through the page history first; when none is left, it finishes the
 * activity, starting LoadingActivity first if the "Open Main" extra was true. Downloads are handed
 * to any app that can view their URL.
 */
package com.welnelio.elocal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.welnelio.elocal.ui.TitleView;
import com.renvelin.lbswm.api.ApiRequest;
import com.renvelin.lbswm.api.RequestSender;

public class BrowserActivity extends Activity implements DownloadListener {
	private final WebViewClient webViewClient = new BrowserWebViewClient(this);

	private final WebChromeClient chromeClient = new BrowserChromeClient(this);

	/**
	 * Set from the "Open Main" extra; false when the extra is missing.
	 */
	private boolean openMainOnBack;

	ProgressBar progressBar;

	private WebView webView;
	
	TitleView titleView;

	@Override
	public void onBackPressed() {
		if (webView.canGoBack())
			webView.goBack();
		else {
			// Reached only when there is no page history left to go back to.
			if (openMainOnBack) {
				Intent intent = new Intent(this, LoadingActivity.class);
				startActivity(intent);
			}
			finish();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lt_browser_activity);
		
		final Bundle params = ApiRequest.buildLaunchParams(this);
		// The reply goes to a new Handler that this activity never reads.
		RequestSender.send(this, new Handler(), 31, params);
		
		titleView = (TitleView) findViewById(R.id.title_bar);
		// The title stays empty until the page reports its own title.
		titleView.setTitleText(null);
		ImageButton backButton = (ImageButton) titleView.findViewById(R.id.title_btn_left);
		backButton.setOnClickListener(new BackButtonListener(this));

		progressBar = (ProgressBar) findViewById(R.id.progress);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
		webView.setDownloadListener(this);

		// Load a webpage
		String url = getIntent().getStringExtra("URL");
		openMainOnBack = getIntent().getBooleanExtra("Open Main", false);
		if (url == null)
			url = "http://lbs.example/";
		// The parameter joins with "&" when a query is already present; for example, "a?b=1"
		// becomes "a?b=1&iab=true" and "a" becomes "a?iab=true".
		boolean hasQuery = url.contains("?");
		url += (hasQuery ? "&" : "?") + "iab=true";
		webView.loadUrl(url);
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		Uri uri = Uri.parse(url);
		// Any app that can view the URI opens it; without one, the exception is caught below.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No app can view this download; stay on the page.
		}
	}

	/** Pages open in this view; the progress bar shows while one loads. */
	static class BrowserWebViewClient extends WebViewClient {
		private final BrowserActivity activity;

		BrowserWebViewClient(BrowserActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			activity.progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			activity.progressBar.setVisibility(View.GONE);
		}
	}

	/** The page's progress in the bar, its title in the title bar. */
	static class BrowserChromeClient extends WebChromeClient {
		private final BrowserActivity activity;

		BrowserChromeClient(BrowserActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			activity.progressBar.setProgress(newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			activity.titleView.setTitleText(title);
		}
	}

	/** The title bar's back button acts as the back key. */
	static class BackButtonListener implements View.OnClickListener {
		private final BrowserActivity activity;

		BackButtonListener(BrowserActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.onBackPressed();
		}
	}
}
