package com.renvelin.rocket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.EditText;

public class RocketView$RocketClient extends WebChromeClient {
	public static final int FILECHOOSER_RESULTCODE = 5173;
	private static final String CONSOLE_LOGTAG = "RocketView";
	Context mCtx;
	final RocketView rocketView;
	
	public RocketView$RocketClient(RocketView view, Context ctx) {
		rocketView = view;
		this.mCtx = ctx;
	}

	public Context getContext() {
		return this.mCtx;
	}

	public void openFileChooser(ValueCallback uploadMsg) {
		openFileChooser(uploadMsg, "*/*");
	}

	public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
		openFileChooser(uploadMsg, acceptType, null);
	}

	public void openFileChooser(ValueCallback filepathCallback, String acceptType, String capture) {
		((RocketView$IRocketActivity) this.mCtx).setUploadMsg(filepathCallback);
		Intent i = new Intent("android.intent.action.GET_CONTENT");
		i.addCategory("android.intent.category.OPENABLE");
		i.setType("*/*");
		((Activity) this.mCtx).startActivityForResult(Intent.createChooser(i, "File Browser"), 5173);
	}

	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
		int m = 1048576;
		int n = 5;
		quotaUpdater.updateQuota(n * m);
	}

	public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this.mCtx);
		dlg.setMessage(message);
		final android.webkit.JsResult res = result;
		dlg.setTitle("Alert");

		dlg.setCancelable(false);
		dlg.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				res.confirm();
			}
		});
		dlg.create();
		dlg.show();

		return true;
	}

	public boolean onJsConfirm(WebView view, String url, String message, android.webkit.JsResult result) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(this.mCtx);
		dlg.setMessage(message);
		final android.webkit.JsResult res = result;
		dlg.setTitle("Confirm");

		dlg.setCancelable(false);
		dlg.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				res.confirm();
			}
		});
		dlg.setNegativeButton(17039360, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				res.cancel();
			}
		});
		dlg.create();
		dlg.show();

		return true;
	}

	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this.mCtx);

		alert.setMessage(message);

		final EditText input = new EditText(this.mCtx);
		if (defaultValue != null) {
			input.setText(defaultValue);
		}
		alert.setView(input);
		alert.setCancelable(false);

		alert.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();
				result.confirm(value);
			}
		});
		alert.setNegativeButton(17039360, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result.cancel();
			}
		});
		alert.create();
		alert.show();
		return true;
	}

	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
		Log.d("RocketView".toString(), "Rocket Console: " + message + " " + sourceID + ":" + lineNumber);
	}

	public void onReceivedTitle(WebView view, String title) {
		((Activity) this.mCtx).setTitle(title);
		super.onReceivedTitle(view, title);
	}

	public void onProgressChanged(WebView view, int newProgress) {
		((Activity) this.mCtx).setProgress(newProgress * 100);
	}

	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		final String org = origin;
		final GeolocationPermissions.Callback cb = callback;
		AlertDialog.Builder dlg = new AlertDialog.Builder(this.mCtx);
		dlg.setTitle("Location");
		dlg.setMessage(origin + " wants to use your location.");
		dlg.setCancelable(false);
		dlg.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cb.invoke(org, true, false);
			}
		});
		dlg.setNegativeButton(17039360, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				cb.invoke(org, false, false);
			}
		});
		dlg.create();
		dlg.show();
		super.onGeolocationPermissionsShowPrompt(origin, callback);
	}
}
