/*
 * Hosts the main screen of tabs, an overlay panel with a mode view, and a data dialog, and
 * switches which of these layers is in front. onCreate builds the controllers and registers the
 * download-status and map receivers. It then takes channel data from saved state or the launch
 * intent and sends the app-info and daily statistics requests, whose reply types match the
 * branches of handleMessage. The back key closes the front layer first and exits only when none is
 * open. onDestroy releases the receivers, controllers and exit timer set up by onCreate.
 */
package com.renvelin.lbswm.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.welnelio.elocal.R;
import com.welnelio.elocal.ui.LoadingDialog;
import com.veltebex.lthandmap.login.session.LoginSession;
import com.renvelin.lbswm.config.LbsConfig;
import com.renvelin.lbswm.api.ApiRequest;
import com.renvelin.lbswm.info.DeviceInfo2;
import com.renvelin.lbswm.api.RequestSender;
import com.renvelin.lbswm.appdownloader.AppDownloadManager;
import com.renvelin.lbswm.content.AppContent;
import com.renvelin.lbswm.preinstall.PreinstallManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

public class UiMainActivity extends AppBaseActivity {
	/**
	 * Set by the first back press when exit confirmation is on; a press while it is still true
	 * finishes. It is static, so onCreate resets it for each new instance.
	 */
	static Boolean exitPressed = false;

	/**
	 * Gates press-twice-to-exit in handleBackExit; when false, one back press on the bottom layer
	 * finishes the activity.
	 */
	private static Boolean exitConfirmEnabled = false;

	// 任务数改变时发出的广播action
	public static String taskNumberChangedAction =
			"com.veltebex.lthandmp.action.TASK_NUMBER_CHANGED";

	// 应用数为零时发出的广播action
	public static String appNumberZeroAction = "com.veltebex.lthandmp.action.APP_NUMBER_IS_ZERO";

	/**
	 * Channel data the tabs are built from; saved in onSaveInstanceState and preferred over the
	 * intent extra in onCreate.
	 */
	private Bundle channelData = null;
	/**
	 * Tab index requested by the launch intent, 0 when absent.
	 */
	private int showTab = 0;

	Handler handler;

	TabController tabController;
	PanelController panelController;
	DialogController dialogController;

	/**
	 * Runs the delayed ExitTimerTask after a first back press; cancelled in onDestroy, which
	 * discards any task still scheduled.
	 */
	Timer exitTimer = new Timer();

	DownloadStatusReceiver downloadStatusReceiver;
	private MapReceiver mapReceiver;

	public static void launch(Context ctx) {
		Intent intent = new Intent(ctx, UiMainActivity.class);
		ctx.startActivity(intent);
	}

	public static void launchWithTab(Context ctx, int tab, Bundle channelData) {
		Intent intent = new Intent(ctx, UiMainActivity.class);
		// Out-of-range tabs are dropped: tab 5 adds no extra, so onCreate reads the default 0.
		if (tab >= 0 && tab <= 3) {
			intent.putExtra("showTab", tab);
		}
		if (channelData != null) {
			intent.putExtra("channelData", channelData);
		}
		ctx.startActivity(intent);
	}

	/**
	 * This activity's own mapReceiver registers for this action in onCreate.
	 */
	public static void broadcastTaskNumberChanged(Context ctx) {
		Intent intent = new Intent(taskNumberChangedAction);
		ctx.sendBroadcast(intent);
	}

	@Override
	public void handleMessage(Message msg) {
		// Message types match the request types sent below: 3 from sendChannelData, 2 from
		// sendDailyStatistics; type 0 carries channel data for the tabs.
		if (msg.what == 0) {
			Bundle dataBundle = msg.getData();
			if (dataBundle != null) {
				// A null data bundle means the request gave no data, so its result code is shown
				// in an error dialog instead of updating the tabs.
				Bundle channel = ApiRequest.getData(dataBundle);
				if (channel != null) {
					channelData = channel;
					tabController.setChannelData(channelData);
					// Reapplies the requested tab after new channel data replaces the tabs'
					// content.
					if(showTab != 0)
						tabController.selectTab(showTab);
				} else {
					int code = ApiRequest.getResultCode(dataBundle);
					DialogUtils.showErrorDialog(this, code, null);
				}
			}
			return;
		} else if (msg.what == 3) {
			Bundle dataBundle = msg.getData();
			Bundle dataRoot = ApiRequest.getData(dataBundle);
			if (dataRoot != null) {
				Bundle channelBundle = dataRoot.getBundle("array_app_infos");
				if (channelBundle != null) {
					// Entries are keyed by index as strings, "0" up to size-1; a missing key is
					// skipped, and absent ids default to -1.
					int channelCount = channelBundle.size();
					for (int i = 0; i < channelCount; ++ i) {
						Bundle currChannelBundle = channelBundle.getBundle(String.valueOf(i));
						if (currChannelBundle != null) {
							int appOldId = currChannelBundle.getInt("int_app_oldid", -1);
							int appNewId = currChannelBundle.getInt("int_app_newid", -1);
							String appName = currChannelBundle.getString("str_app_name");
							String appVer = currChannelBundle.getString("str_app_version");
							String appIntro = currChannelBundle.getString("str_app_intro");
							Bundle channelUrls = currChannelBundle.getBundle("array_app_urls");
							AppContent.updateApp(this,
									appOldId,
									appNewId,
									DialogUtils.joinUrls(channelUrls),
									appName,
									appVer,
									appIntro,
									null,
									currChannelBundle.getString("str_app_type_keyword"),
									currChannelBundle.getInt("int_app_type_level", 0));
						}
					}
				}
			}
		} else if (msg.what == 2) {
			Bundle dataBundle = msg.getData();
			int retCode = ApiRequest.getResultCode(dataBundle);
			// Only result code 0 counts as success; then local statistics are cleared and today's
			// date is stored so sendDailyStatistics skips further sends today.
			if (retCode == 0) {
				AppContent.clearStatistics(this);
				SharedPreferences prefs = getSharedPreferences("LBSWM", Context.MODE_PRIVATE);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String currentDate = dateFormat.format(new Date());
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("SendStatisticsTime", currentDate);
				editor.commit();
			}
		}
	}

	/**
	 * Shows the panel and its mode view over hidden tabs, or hides panel, mode view and dialog and
	 * brings the tabs back.
	 */
	public void switchPanel(boolean show) {
		if (show) {
			panelController.setModeVisible(true);

			panelController.setPanelVisible(true);
			dialogController.setVisible(false, null);
			tabController.setVisible(false);
		} else {
			panelController.setModeVisible(false);
			panelController.setPanelVisible(false);
			dialogController.setVisible(false, null);
			tabController.setVisible(true);
		}
	}

	/**
	 * Dialog counterpart of switchPanel: when shown the dialog is filled from panelData; onKeyDown
	 * hides it with null.
	 */
	public void switchPanelWithData(boolean show, PanelData panelData) {
		if (show) {
			dialogController.setVisible(true, panelData);

			panelController.setPanelVisible(false);
			tabController.setVisible(false);
		} else {
			dialogController.setVisible(false, panelData);
			panelController.setPanelVisible(false);
			tabController.setVisible(true);
		}
	}
	
	protected void initHelpers(){
		// Device details are collected only when the login session has not already initialised
		// them.
		if(!LoginSession.initialized){
			DeviceInfo2.initDeviceId(this);
			DeviceInfo2.initScreen(this);
			DeviceInfo2.initNetwork(this);
			DeviceInfo2.initVersion(this);
		}
	}

	/**
	 * Shows the mode view alone, with panel, dialog and tabs hidden; false hides it and restores
	 * the tabs.
	 */
	public void switchMode(boolean panelMode) {
		if (panelMode) {
			panelController.setPanelVisible(false);

			dialogController.setVisible(false, null);
			tabController.setVisible(false);
			panelController.setModeVisible(true);
		} else {
			panelController.setPanelVisible(false);
			dialogController.setVisible(false, null);
			tabController.setVisible(true);
			panelController.setModeVisible(false);
		}
	}

	protected void sendChannelData() {
		Bundle requestBundle = ApiRequest.buildAppInfoRequest(this);
		if (requestBundle != null) {
			int messageType = 3;
			// Type 3 matches the handleMessage branch that updates app entries through AppContent.
			RequestSender.send(this, requestHandler, messageType, requestBundle);
		}
	}

	protected void sendDailyStatistics() {
		SharedPreferences prefs = getSharedPreferences("LBSWM", Context.MODE_PRIVATE);
		// An empty stored date means no successful send yet, so statistics go out now; otherwise
		// they are skipped when the stored yyyy-MM-dd string equals today's, so a send repeats
		// only on a new day or after a failed one.
		String prevDate = prefs.getString("SendStatisticsTime", "");
		boolean sendStatistics = true;
		if (!prevDate.equals("")) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String currDate = dateFormat.format(new Date());
			if (prevDate.equalsIgnoreCase(currDate)) {
				sendStatistics = false;
			}
		}
		if (sendStatistics) {
			Bundle requestBundle = ApiRequest.buildStatisticsRequest(this);
			if (requestBundle != null) {
				int taskType = 2;
				RequestSender.send(this, requestHandler, taskType, requestBundle);
			}
		}
	}

	public void handleBackExit() {

		if (exitConfirmEnabled) {
			// The first press shows a hint and schedules ExitTimerTask after 2000 ms; a press
			// while exitPressed is still true finishes.
			if (!exitPressed) {
				exitPressed = true;
				Toast.makeText(this, R.string.main_activity_exit_app_msg,
						Toast.LENGTH_SHORT).show();
				// Timer.schedule throws if the timer was already cancelled; the catch absorbs
				// that.
				try {
					exitTimer.schedule(new ExitTimerTask(this), 2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				finish();
			}

		} else {
			finish();
		}
	}

	public TabController getTabController() {
		return tabController;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loong_app_man_main_activity);

		// A non-null saved state means the activity is being recreated, so download tasks are
		// restored before the UI is rebuilt.
		if (savedInstanceState != null) {
			AppDownloadManager manager = AppDownloadManager.getInstance(this);
			manager.restoreTasks();
		}

		// The static flag would otherwise carry over a pending first press from an earlier
		// instance.
		exitPressed = false;
		initHelpers();

		panelController = new PanelController(this);

		//接收下载器的下载任务提示信息
		downloadStatusReceiver = new DownloadStatusReceiver(new DownloadStatusListener(this));
		IntentFilter intentFilter = new IntentFilter(
				"renvelin.intent.action.DOWNLOAD_STATUS");
		// Paired with unregisterReceiver in onDestroy, as is the mapReceiver registration below.
		registerReceiver(downloadStatusReceiver, intentFilter);

		mapReceiver = new MapReceiver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction(taskNumberChangedAction);
		filter.addAction(appNumberZeroAction);
		filter.addAction("renvelin.intent.action.SHOWMAP");
		registerReceiver(mapReceiver , filter);

		if (savedInstanceState != null) {
			// Saved channel data wins; the intent is read only when none was saved, so a recreated
			// activity keeps showTab at 0.
			channelData = savedInstanceState.getBundle("channelData");
		}
		if (channelData == null) {
			Intent intent = getIntent();
			showTab = intent.getIntExtra("showTab", 0);
			channelData = intent.getBundleExtra("channelData");
		}
		// Tabs open on the requested tab only when channel data is present; otherwise tab 0 is
		// selected first.
		tabController = new TabController(this);
		if (channelData != null) {
			tabController.setChannelData(channelData);
			tabController.selectTab(showTab);
		} else {
			tabController.selectTab(0);
		}

		dialogController = new DialogController(this);

		// With no channel data, the tab asked for is selected, replacing the selectTab(0) above.
		if (channelData == null) {
			if(showTab != 0) {
				tabController.selectTab(showTab);
			}
		}

		// Both requests go out on every creation, including recreation; the statistics send is
		// still limited by the stored date.
		sendChannelData();
		sendDailyStatistics();

		handler = new MessageHandler(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The backup and restore menu exists only in preinstall mode, so onOptionsItemSelected
		// sees those ids only then.
		if (LbsConfig.isPreinstallMode()) {
			getMenuInflater().inflate(R.menu.loong_preinstall_menu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AppContent.release(this);
		this.unregisterReceiver(downloadStatusReceiver);
		this.unregisterReceiver(mapReceiver);
		tabController.destroy();
		dialogController.destroy();
		panelController.destroy();
		exitTimer.cancel();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the front layer in the order panel, mode view, dialog, and exits only when
		// none is visible; the key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (panelController.isPanelVisible()) {
				switchPanel(false);
				return true;
			} else if (panelController.isModeVisible()) {
				switchMode(false);
				return true;
			} else if (dialogController.isVisible()) {
				switchPanelWithData(false, null);
				return true;
			} else{
				DialogUtils.beforeExit(this);
				handleBackExit();
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only replaces the stored intent; the tab and channel data already on screen are not
		// changed here.
		setIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.eng_backup:
			// Backup runs on its own thread while a cancelable spinner is shown; the dialog is
			// kept in progressDialog.
			progressDialog = new LoadingDialog(this);
			Runnable backupRunnable = new BackupRunnable(this);
			Thread backupThread = new Thread(backupRunnable);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setMessage(getText(R.string.preinstall_msg_backup_waiting));
			progressDialog.show();
			backupThread.start();
			break;
		case R.id.eng_restore:
			// Restore runs on the UI thread; a refused start, a false result and an I/O error each
			// end in a toast.
			try {
				if (!PreinstallManager.canRestore(this)) {
					Toast.makeText(this, R.string.preinstall_msg_restore_not_start, Toast.LENGTH_LONG).show();
				} else {
					if (!PreinstallManager.restore(this)) {
						Toast.makeText(this, R.string.preinstall_msg_restore_failed, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(this, R.string.preinstall_msg_restore_ok, Toast.LENGTH_LONG).show();
					}
				}
			} catch (FileNotFoundException e) {
				Toast.makeText(this, R.string.preinstall_msg_restore_failed, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			} catch (IOException e) {
				Toast.makeText(this, R.string.preinstall_msg_restore_failed, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Lets onCreate rebuild the tabs from this data without reading the intent again.
		outState.putBundle("channelData", channelData);
		super.onSaveInstanceState(outState);
	}

	LoadingDialog progressDialog;
}
