package com.renvelin.rocket;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URISyntaxException;

public class RocketView$RocketViewClient extends WebViewClient {
	Context mCtx;
	final RocketView rocketView;
	
	public RocketView$RocketViewClient(RocketView view, Context ctx) {
		this.rocketView = view;
		this.mCtx = ctx;
	}

	public void onPageStarted(WebView wv, String url, Bitmap favicon) {
		super.onPageStarted(wv, url, favicon);
		Intent intent = new Intent(RocketView.ACTION_ON_PAGE_STARTED);
		this.rocketView.mContext.sendBroadcast(intent);
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean ret = false;
		if (url.startsWith("tel:")) {
			try {
				Intent intent = new Intent("android.intent.action.DIAL");
				intent.setData(Uri.parse(url));
				this.mCtx.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				System.out.println("Error dialing " + url + ": " + e.toString());
			}
			ret = true;
		} else if (url.startsWith("sms:")) {
			try {
				Intent intent = new Intent("android.intent.action.VIEW");
				int parmIndex = url.indexOf('?');
				String uriString = null;
				if (parmIndex == -1) {
					uriString = url.substring(4);
				} else {
					uriString = url.substring(4, parmIndex);

					Uri uri = Uri.parse(url);
					String query = uri.getQuery();
					if (query != null) {
						if (query.startsWith("body=")) {
							intent.putExtra("sms_body", query.substring(5));
						}
					}
				}
				intent.setData(Uri.parse("sms:" + uriString));
				intent.putExtra("address", uriString);
				intent.setType("vnd.android-dir/mms-sms");
				this.mCtx.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				System.out.println("Error sending sms " + url + ":" + e.toString());
			}
			ret = true;
		} else if ((url.startsWith("mailto:")) || (url.startsWith("geo:")) || (url.startsWith("rtsp:"))) {
			try {
				Intent intent = Intent.parseUri(url, 1);
				intent.addCategory("android.intent.category.BROWSABLE");
				intent.setComponent(null);
				try {
					if (((Activity) this.mCtx).startActivityIfNeeded(intent, -1)) {
						return true;
					}
				} catch (ActivityNotFoundException ex) {
				}
			} catch (URISyntaxException ex) {
				Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
			}
		} else {
			view.loadUrl(url);
		}

		return ret;
	}

	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		Intent intent = new Intent(RocketView.ACTION_ON_PAGE_FINISHED);
		this.rocketView.mContext.sendBroadcast(intent);
	}
}
