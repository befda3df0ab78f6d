/*
 * Shows a splash screen, copies the bundled location database into the app's database directory
 * when the installed version differs from the last one opened, and then opens MainActivity after
 * one second. onCreate sets mIsFirstOpen from the stored and installed version names before
 * calling initDataBase, which relies on it. The copy runs inside onCreate, and the delayed
 * runnable can only run after onCreate returns, so the file is in place before loadMainActivity
 * runs.
 */
package com.welnelio.elocal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.baidu.android.pushservice.PushManager;
import com.welnelio.elocal.util.ClientSharedPreferences;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.util.PushUtils;
import com.eshore.network.stat.NetStat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class LoadingActivity extends BaseActivity {
	/**
	 * True when this launch is the first under the installed version name; only then does
	 * initDataBase overwrite the database file.
	 */
	private boolean mIsFirstOpen = false;
	private ClientSharedPreferences mClientSharedPreferences;
	private String mLastOpenVersion;
	private String mCurrentVersionName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);

		mClientSharedPreferences = ClientSharedPreferences.getInstance();
		mClientSharedPreferences.createPromptedShPre(this);// 创建用于存取是否友情提示的xml文件

		View viewLoading = findViewById(R.id.ViewLoading);
		// Both the channel name and the version name must match to get the alternate background;
		// any other combination uses the default image.
		if (CommTools.getChannelName(mContext).equals("1002") && CommTools.getVersionName(mContext).equals("3.2.0")) {
			viewLoading.setBackgroundResource(R.drawable.loading_anzhi);
		} else {
			viewLoading.setBackgroundResource(R.drawable.loading);
		}
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				loadMainActivity();
			}
		}, 1000);

		mLastOpenVersion = getPreference().getString("last_open_version", null);
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			mCurrentVersionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Example: a stored 3.1.0 with 3.2.0 installed, or no stored value, sets mIsFirstOpen;
		// equal values leave it false and skip the copy.
		if (mLastOpenVersion == null || !mLastOpenVersion.equals(mCurrentVersionName)) {
			mIsFirstOpen = true;
		}
		initDataBase();
	}

	/**
	 * 下一步
	 * */
	private void loadMainActivity() {
		// A stored prompted flag skips the dialog; otherwise only channel codes starting with 2
		// see it, and all others go straight on without storing the flag.
		if (mClientSharedPreferences.getIsPromptedBoolen()) {
			startMain();
		} else {
			String channelCode = CommTools.getChannelName(this);
			if (channelCode != null && channelCode.startsWith("2")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.system_prompt);
				LinearLayout dialogForm = (LinearLayout) getLayoutInflater().inflate(R.layout.prompted_dialog, null);
				final CheckBox noPromptCheck = (CheckBox) dialogForm.findViewById(R.id.cb_notify);
				builder.setView(dialogForm);
				builder.setIcon(null);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.alert_dialog_button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The flag is saved only when the box is ticked, so the dialog returns on
						// later launches until then.
						if (noPromptCheck.isChecked()) {
							mClientSharedPreferences.setIsPromptedBoolen(noPromptCheck.isChecked());
						}
						startMain();
					}
				});
				builder.setNegativeButton(R.string.system_exit, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CommTools.exitApp(LoadingActivity.this);
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {
				startMain();
			}
		}
	}

	/**
	 * 转到主界面
	 * */
	private void startMain() {
		if (!PushUtils.hasBind(getApplicationContext())) {
			PushManager.startWork(getApplicationContext(), 0, PushUtils.getMetaValue(mContext, "api_key"));
			
			 // 当前设备 enable Location
			PushManager.enableLbs(getApplicationContext());
		}

		// The product id resource is parsed as a short, so it must be a number from -32768 to
		// 32767 or parsing throws.
		NetStat.init(getApplicationContext(), Short.parseShort(getString(R.string.app_stat_product_id)), 0);
		NetStat.onError(mContext);
		Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back from MainActivity does not
		// return here.
		finish();
	}

	// app初始化时，将db从raw写到本地目录下
	private void initDataBase() {
		try {
			File dir = getDatabasePath(CITY_DB_FILE_NAME).getParentFile();
			if (!dir.exists()) {
				dir.mkdir();
			}
			long dbVersion = -1;
			if (mIsFirstOpen) {
				// 将资源备份到本地目录
				String dbDir = dir.getPath() + "/";
				String databasePath = dbDir + CITY_DB_FILE_NAME;
				File dbFile = new File(databasePath);
				// Any existing file is replaced by a fresh copy of the raw resource.
				if (dbFile.exists()) {
					dbFile.delete();
				}
				InputStream dbIn = getResources().openRawResource(R.raw.pub_location);
				FileOutputStream dbFos = null;
				try {
					dbFos = new FileOutputStream(databasePath);
					byte[] dbBuffer = new byte[18000];
					int dbCount = 0;
					// Copies in 18000-byte chunks until read returns -1; a 40000-byte resource is
					// written as 18000, 18000 and 4000 bytes.
					while ((dbCount = dbIn.read(dbBuffer)) > 0) {
						dbFos.write(dbBuffer, 0, dbCount);
					}
				} finally {
					// The nested finally closes the input stream even if closing the output stream
					// throws.
					try {
						if (dbFos != null) {
							dbFos.close();
						}
					} finally {
						dbIn.close();
					}
				}

				// 应用程序内置的数据库版本
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
				// These values are committed only after the copy completes, so a copy that throws
				// leaves last_open_version unchanged and the copy is repeated on the next launch.
				dbVersion = CITY_DB_FILE_VERSION;
				editor.putLong("city_db_version", dbVersion);
				if (mIsFirstOpen) {
					editor.putString("last_open_version", mCurrentVersionName);
				}
				editor.commit();
			}
		} catch (Exception e) {
		}
	}

	private SharedPreferences getPreference() {
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	private final String CITY_DB_FILE_NAME = "pub_location.db";
	private final String TMP_CITY_DB_FILE_NAME = CITY_DB_FILE_NAME + ".tmp";
	private final String BAK_CITY_DB_FILE_NAME = CITY_DB_FILE_NAME + ".bak";
	private final long CITY_DB_FILE_VERSION = 2;
}
