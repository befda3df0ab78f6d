/*
 * Hosts web pages in a WebView and exposes native features to page scripts as named JavaScript
 * objects: pending operations, helper, accelerometer, orientation, camera, file system, plus any
 * extra interfaces registered statically. Every constructor ends in init, which installs
 * RocketClient for dialogs, file picking, title, progress and location prompts, and
 * RocketViewClient, which sends phone, SMS, mail, map, stream and other-host links to other apps
 * and broadcasts page start and finish. Camera outcomes travel as broadcasts:
 * callCameraJsEngineByIntent sends one, and CameraClickReceiver resumes the camera bridge with 0
 * or 1. Extra interfaces must be registered before a view is built, and destroy must be called
 * once to stop the bridges and unregister the receiver.
 */
package com.renvelin.rocket;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.renvelin.rocket.accelerometer.Accelerometer;
import com.renvelin.rocket.camera.PictureActivity;
import com.renvelin.rocket.camera.RocketCameraExt;
import com.renvelin.rocket.camera.VideoActivity;
import com.renvelin.rocket.filesystem.FileSystemManager;
import com.renvelin.rocket.orientation.Orientation;

import java.net.URISyntaxException;
import java.util.Vector;

public class RocketView extends WebView implements GeolocationPermissions.Callback {
	private static final String LOG_TAG = "RocketView";
	
	public static boolean mIsDonut = false;
	/**
	 * Broadcast with no extras by RocketViewClient each time a page starts loading;
	 * ACTION_ON_PAGE_FINISHED is sent the same way when it finishes.
	 */
	public static String ACTION_ON_PAGE_STARTED = "com.renvelin.rocket.ON_PAGE_STARTED";
	public static String ACTION_ON_PAGE_FINISHED = "com.renvelin.rocket.ON_PAGE_FINISHED";
	/**
	 * Sent by callCameraJsEngineByIntent and used as the only action in the IntentFilter that init
	 * registers.
	 */
	static String ACTION_CAMERA_CALLBACK_PIC = "com.renvelin.rocket.CAMERA_CALLBACK_PIC";
	static String ACTION_CAMERA_CALLBACK_VIDEO = "com.renvelin.rocket.CAMERA_CALLBACK_VIDEO";
	private static String ACTION_WEIBO_UPDATE = "com.renvelin.weibo.UPDATE";
	private static String CB_KEY_RESULT = "result";
	/**
	 * Extra key for the camera result code; CameraClickReceiver treats only the string "1" as
	 * success.
	 */
	static String CB_KEY_CODE = "code";
	/**
	 * Shared by every RocketView; entries are read only while a view is being built, so an
	 * interface added later reaches only views created afterwards.
	 */
	private static Vector jsInterfaces = new Vector();

	/**
	 * Null until setWidgetInfo sets it or getWidgetRootPath copies the static default in.
	 */
	private String mWidgetRootPath = null;
	/**
	 * Returned by getWidgetID until setWidgetInfo replaces it.
	 */
	private String mWidgetId = "123456";
	private RocketClient mRocketClient;
	/**
	 * Set only by the two-argument constructor, before init runs.
	 */
	private boolean mIsBackGroud = false;

	Context mContext;
	private RocketHelperExt mRocketHelper;
	private Accelerometer mJsAccelerometer;
	private PendingOperationManager mPendingOperationManager;
	RocketCameraExt mRocketCamera;
	private BroadcastReceiver mCameraReceiver;
	private Orientation mJsOrientation;
	private FileSystemManager mJsFileSystem;
	/**
	 * Set first thing in destroy so that URL messages still queued in mHandler are dropped instead
	 * of loading into a destroyed view.
	 */
	boolean mDestroyed = false;

	private static String mInitWidgetRootPath;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the view, so queued
	 * loads run there; calling super.loadUrl skips the override below, which would otherwise post
	 * the same message again.
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && !mDestroyed)
				RocketView.super.loadUrl((String) msg.obj);
		}
	};

	/**
	 * Each bridge receives the context and this view, and the string passed beside it becomes the
	 * global object name page scripts use; extra interfaces are bound after the built-in ones.
	 */
	private void bindJsEngineApi() {
		this.mPendingOperationManager = new PendingOperationManager(this.mContext, this);
		addJavascriptInterface(this.mPendingOperationManager, "pendingOperationManager");
		this.mRocketHelper = new RocketHelperExt(this.mContext, this);
		addJavascriptInterface(this.mRocketHelper, "helper");
		this.mJsAccelerometer = new Accelerometer(this.mContext, this);
		addJavascriptInterface(this.mJsAccelerometer, "jsAccelerometer");
		this.mJsOrientation = new Orientation(this.mContext, this);
		addJavascriptInterface(this.mJsOrientation, "jsOrientation");
		this.mRocketCamera = new RocketCameraExt(this.mContext, this);
		addJavascriptInterface(this.mRocketCamera, "jsCamera");
		this.mJsFileSystem = new FileSystemManager(this.mContext, this);
		addJavascriptInterface(this.mJsFileSystem, "jsFileSystem");
		registerCustomerJavascript(this);
	}

	/**
	 * Every view's receiver gets this broadcast, so every live view resumes its camera bridge: "1"
	 * leads to resumeCameraThread(0), any other value to resumeCameraThread(1).
	 */
	public static void callCameraJsEngineByIntent(Context ctx, String result) {
		Intent intent = new Intent(ACTION_CAMERA_CALLBACK_PIC);

		intent.putExtra(CB_KEY_CODE, result);

		ctx.sendBroadcast(intent);
	}

	/**
	 * Meant to be called from the hosting activity's onActivityResult; it acts only on request
	 * code 5173, which openFileChooser used, and leaves the stored callback in place.
	 */
	public static void OnActivityResult_FileChooser(int requestCode, int resultCode, Intent intent,
			IRocketActivity rocketActivity) {
		if (requestCode == RocketClient.FILECHOOSER_RESULTCODE) {
			ValueCallback uploadMsg = rocketActivity.getUploadMsg();
			Uri result;
			if (uploadMsg != null) {
				// A cancelled pick or a missing result intent passes null, so the page's file
				// input still gets an answer; on RESULT_OK the chosen content Uri is passed.
				result = (intent == null) || (resultCode != Activity.RESULT_OK) ? null : intent.getData();
				uploadMsg.onReceiveValue(result);
			}
		}
	}

	/**
	 * Forwards to the static switch in RocketHelperExt, so it affects every view.
	 */
	public static void enableToast(Boolean isactive) {
		RocketHelperExt.enableToast(isactive);
	}

	public RocketView(Context context) {
		super(context);
		init(context);
	}

	public RocketView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RocketView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public RocketView(Context context, boolean isbackground) {
		super(context);
		mIsBackGroud = isbackground;
		init(context);
	}

	/**
	 * Client setup comes before settings, and the bridges are bound last so they exist before any
	 * page is loaded.
	 */
	private void init(Context ctx) {
		this.mContext = ctx;
		this.mRocketClient = new RocketClient(this, this.mContext);
		setWebChromeClient(this.mRocketClient);

		setWebViewClient(new RocketViewClient(this, this.mContext));

		// 100 means 100 percent, so pages start unscaled.
		setInitialScale(100);
		setVerticalScrollBarEnabled(false);

		// A Content-Disposition starting with "attachment" in any case, e.g. "Attachment;
		// filename=a.pdf", goes straight to onDownloadStartNoStream; otherwise an app matching the
		// URL and MIME type is looked up, and with none found the same fallback is used.
		setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				if ((contentDisposition != null) && (contentDisposition.regionMatches(true, 0, "attachment", 0, 10))) {
					RocketView.this.onDownloadStartNoStream(url, userAgent, contentDisposition, mimetype, contentLength);
					return;
				}
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(Uri.parse(url), mimetype);
				ResolveInfo info = ctx.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

				if (info != null) {
					// The context must be an Activity here; if the resolved handler is this very
					// activity the download is dropped so the host does not relaunch itself.
					ComponentName myName = ((Activity) ctx).getComponentName();
					if ((myName.getPackageName().equals(info.activityInfo.packageName)) && (myName.getClassName().equals(info.activityInfo.name)))
						return;
					try {
						ctx.startActivity(intent);
					} catch (ActivityNotFoundException ex) {
					}
				} else {
					RocketView.this.onDownloadStartNoStream(url, userAgent, contentDisposition, mimetype, contentLength);
				}
			}
		});
		WebSettings settings = getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// Every load goes to the network rather than the HTTP cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		settings.setJavaScriptEnabled(true);
		settings.setDatabaseEnabled(true);

		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		settings.setSavePassword(false);

		// One app-private directory holds both the web database files and the geolocation
		// permission database.
		String dbPath = this.mContext.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		settings.setDatabasePath(dbPath);

		// Build.VERSION.SDK is the API level as a string; DOM storage is switched on only from
		// level 7 up.
		int sdk = Integer.parseInt(android.os.Build.VERSION.SDK);
		if (sdk >= 7) {
			settings.setDomStorageEnabled(true);
		}

		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath(dbPath);

		bindJsEngineApi();

		// Registered on the context, so the receiver outlives the view unless destroy unregisters
		// it.
		this.mCameraReceiver = new CameraClickReceiver(this);
		IntentFilter filter = new IntentFilter(ACTION_CAMERA_CALLBACK_PIC);

		this.mContext.registerReceiver(this.mCameraReceiver, filter);
	}

	/**
	 * Static default read lazily by getWidgetRootPath on each view whose own path is still null.
	 */
	public static void initWidgetRootPath(String widgetRootPath) {
		mInitWidgetRootPath = widgetRootPath;
	}

	/**
	 * Call once: a second call would try to unregister a receiver that is no longer registered,
	 * which Android rejects with IllegalArgumentException.
	 */
	public void destroy() {
		this.mDestroyed = true;
		super.destroy();
		this.mJsOrientation.destroy();
		this.mJsAccelerometer.destroy();
		this.mJsFileSystem.destroy();
		this.mContext.unregisterReceiver(this.mCameraReceiver);
	}

	/**
	 * Null entries are skipped; each interface binds its own objects onto the given view with the
	 * view's context.
	 */
	private void registerCustomerJavascript(RocketView rocketView) {
		for (int i = 0; i < jsInterfaces.size(); i++) {
			CustomerJavascriptInterface p = (CustomerJavascriptInterface) jsInterfaces.toArray()[i];
			if (p != null) {
				p.addJavascriptInterface(this.mContext, rocketView);
			}
		}
	}

	/**
	 * Duplicates are kept, so the same interface added twice binds twice; removal takes out only
	 * the first match.
	 */
	public static void registerCustomerJavascriptInterface(CustomerJavascriptInterface javascriptInterface) {
		jsInterfaces.add(javascriptInterface);
	}

	public static void unRegisterCustomerJavascriptInterface(CustomerJavascriptInterface javascriptInterface) {
		jsInterfaces.remove(javascriptInterface);
	}

	/**
	 * Reinstalls the original chrome client after other code has swapped it out.
	 */
	public void restoreWebChromeClient() {
		setWebChromeClient(this.mRocketClient);
	}

	public boolean isBackGroud() {
		return mIsBackGroud;
	}

	public String getWidgetID() {
		return this.mWidgetId;
	}

	public void setWidgetInfo(String widgetRootPath, String widgetid) {
		this.mWidgetRootPath = widgetRootPath;
		this.mWidgetId = widgetid;
	}

	/**
	 * Once filled from the static default the value sticks, even if initWidgetRootPath changes
	 * later; setWidgetInfo can still replace it.
	 */
	public String getWidgetRootPath(Context context) {
		if (this.mWidgetRootPath == null) {
			this.mWidgetRootPath = mInitWidgetRootPath;
		}
		return this.mWidgetRootPath;
	}

	public PendingOperationManager getPendingOperationManagerInstance() {
		return this.mPendingOperationManager;
	}

	/**
	 * Only logs; RocketClient answers location prompts through the callback WebView hands it, not
	 * through this view.
	 */
	public void invoke(String origin, boolean allow, boolean remember) {
		Log.d("RocketView", "get invoke data");
	}

	/**
	 * Hands the URL to any app that views it, with no MIME type; when no app matches, nothing
	 * happens.
	 */
	final void onDownloadStartNoStream(String url, String useragent, String contentDisposition, String mimetype, long contentLength) {
		Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
		try {
			this.mContext.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
		}
	}

	public void startCameraActivty(Context ctx, int scale, String name, boolean needPreview) {
		PictureActivity.open(ctx, scale, name, needPreview);
	}

	public void startRecorderActivty(Context ctx, int duration, String name, boolean needPreview) {
		VideoActivity.open(ctx, duration, name, needPreview);
	}

	public RocketCameraExt getDeviceCameraManager() {
		return this.mRocketCamera;
	}

	// Loads are posted through the handler so they run on the view's thread and are skipped once destroyed.
	public void loadUrl(String url) {
		Message msgUi = this.mHandler.obtainMessage();
		msgUi.what = 1;
		msgUi.obj = url;
		// The load runs only when the queued message is handled, so code right after this call
		// still sees the old page.
		this.mHandler.sendMessage(msgUi);
	}

	/**
	 * The hosting activity must implement this to keep the pending file callback between
	 * openFileChooser and OnActivityResult_FileChooser.
	 */
	public abstract interface IRocketActivity {
		public abstract void setUploadMsg(ValueCallback uploadMsg);
		public abstract ValueCallback getUploadMsg();
	}

	public static class RocketClient extends WebChromeClient {
		/**
		 * Request code for the chooser activity; OnActivityResult_FileChooser matches on the same
		 * value.
		 */
		public static final int FILECHOOSER_RESULTCODE = 5173;
		private static final String CONSOLE_LOGTAG = "RocketView";
		Context mCtx;
		final RocketView rocketView;
	
		public RocketClient(RocketView view, Context ctx) {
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

		/**
		 * The context must be both an IRocketActivity and an Activity; the callback is stored
		 * before the chooser starts so the result handler can find it.
		 */
		public void openFileChooser(ValueCallback filepathCallback, String acceptType, String capture) {
			((IRocketActivity) this.mCtx).setUploadMsg(filepathCallback);
			Intent i = new Intent("android.intent.action.GET_CONTENT");
			i.addCategory("android.intent.category.OPENABLE");
			i.setType((acceptType == null) || (acceptType.indexOf('/') < 0) || (acceptType.indexOf(',') >= 0) ? "*/*" : acceptType);
			((Activity) this.mCtx).startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
		}

		/**
		 * Every request is granted 5 * 1048576 = 5242880 bytes, whatever size the page estimates.
		 */
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			int m = 1048576;
			int n = 5;
			quotaUpdater.updateQuota(n * m);
		}

		/**
		 * Returning true tells WebView the app shows the dialog itself; since the dialog cannot be
		 * cancelled, the page's script waits until OK confirms it.
		 */
		public boolean onJsAlert(WebView view, String url, String message, android.webkit.JsResult result) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this.mCtx);
			dlg.setMessage(message);
			final android.webkit.JsResult res = result;
			dlg.setTitle("Alert");

			dlg.setCancelable(false);
			dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					res.confirm();
				}
			});
			dlg.create();
			dlg.show();

			return true;
		}

		/**
		 * OK completes the page's confirm() with true, Cancel with false.
		 */
		public boolean onJsConfirm(WebView view, String url, String message, android.webkit.JsResult result) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this.mCtx);
			dlg.setMessage(message);
			final android.webkit.JsResult res = result;
			dlg.setTitle("Confirm");

			dlg.setCancelable(false);
			dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					res.confirm();
				}
			});
			dlg.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					res.cancel();
				}
			});
			dlg.create();
			dlg.show();

			return true;
		}

		/**
		 * The typed text, or the default value if untouched, is returned on OK; Cancel makes
		 * prompt() return null.
		 */
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this.mCtx);

			alert.setMessage(message);

			final EditText input = new EditText(this.mCtx);
			if (defaultValue != null) {
				input.setText(defaultValue);
			}
			alert.setView(input);
			alert.setCancelable(false);

			alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					String value = input.getText().toString();
					result.confirm(value);
				}
			});
			alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			});
			alert.create();
			alert.show();
			return true;
		}

		/**
		 * Logged as message, source, a colon and the line number.
		 */
		public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			Log.d(CONSOLE_LOGTAG, "Rocket Console: " + message + " " + sourceID + ":" + lineNumber);
		}

		public void onReceivedTitle(WebView view, String title) {
			((Activity) this.mCtx).setTitle(title);
			super.onReceivedTitle(view, title);
		}

		/**
		 * WebView reports 0 to 100 while the activity's progress bar runs 0 to 10000, so 45
		 * becomes 4500.
		 */
		public void onProgressChanged(WebView view, int newProgress) {
			((Activity) this.mCtx).setProgress(newProgress * 100);
		}

		/**
		 * Both buttons pass retain as false, so the origin is asked again on its next request.
		 */
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			final String org = origin;
			final GeolocationPermissions.Callback cb = callback;
			AlertDialog.Builder dlg = new AlertDialog.Builder(this.mCtx);
			dlg.setTitle("Location");
			dlg.setMessage(origin + " wants to use your location.");
			dlg.setCancelable(false);
			dlg.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					cb.invoke(org, true, false);
				}
			});
			dlg.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					cb.invoke(org, false, false);
				}
			});
			dlg.create();
			dlg.show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
	}

	public static class RocketViewClient extends WebViewClient {
		Context mCtx;
		final RocketView rocketView;
	
		public RocketViewClient(RocketView view, Context ctx) {
			this.rocketView = view;
			this.mCtx = ctx;
		}

		public void onPageStarted(WebView wv, String url, Bitmap favicon) {
			super.onPageStarted(wv, url, favicon);
			Intent intent = new Intent(RocketView.ACTION_ON_PAGE_STARTED);
			this.rocketView.mContext.sendBroadcast(intent);
		}

		/**
		 * Returns true when the link is handled outside this view and false to let WebView load
		 * it; branches are tried in order by URL prefix.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret = false;
			// DIAL opens the dialer with the number filled in rather than placing a call.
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
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					intent.addCategory("android.intent.category.BROWSABLE");
					intent.setComponent(null);
					try {
						if (((Activity) this.mCtx).startActivityIfNeeded(intent, -1)) {
							return true;
						}
					} catch (ActivityNotFoundException ex) {
						ret = true;
					}
				} catch (URISyntaxException ex) {
					Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
				}
			} else if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(view.getUrl())).getHost())) {
				view.loadUrl(url);
			} else {
				// A link to another site opens in the browser, so its page never reaches the bridges.
				try {
					this.mCtx.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
				ret = true;
			}

			return ret;
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Intent intent = new Intent(RocketView.ACTION_ON_PAGE_FINISHED);
			this.rocketView.mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Receives the camera broadcasts and wakes the view's camera bridge with 0 when the code is
	 * "1" and 1 for any other or missing code.
	 */
	static class CameraClickReceiver extends BroadcastReceiver {
		final RocketView rocketView;
	
		public CameraClickReceiver(RocketView view) {
			this.rocketView = view;
		}

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ((RocketView.ACTION_CAMERA_CALLBACK_PIC.equals(action)) || (RocketView.ACTION_CAMERA_CALLBACK_VIDEO.equals(action))) {
				String code = intent.getStringExtra(RocketView.CB_KEY_CODE);
				if ((code != null) && ("1".equals(code))) {
					rocketView.mRocketCamera.resumeCameraThread(0);
					Log.d("RocketView", "get camera data");
				} else {
					rocketView.mRocketCamera.resumeCameraThread(1);
					Log.w("RocketView", "not get camera data");
				}
			}
		}
	}
}
