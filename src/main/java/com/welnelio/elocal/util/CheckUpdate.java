/*
 * Asks a server whether a newer app version exists and, if one does, offers a dialog that opens
 * UpgradeActivity. startUpdate reads the current version name, cancels a check that is still
 * running, records the update type and starts GetNewVersionTask. The task posts device and
 * manifest metadata in the background and parses the JSON reply into a VersionInfo. Its
 * onPostExecute then runs on the UI thread and shows either the upgrade dialog or, for manual
 * checks only, a status message. The task reads the outer mContext, mUpdateType and
 * currentVersionName.
 */
package com.welnelio.elocal.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.welnelio.elocal.R;
import com.welnelio.elocal.UpgradeActivity;
import com.welnelio.elocal.http.MyHttpHelper;
import com.welnelio.elocal.model.VersionInfo;
import com.welnelio.elocal.view.CustomDialog;
import com.welnelio.elocal.view.MyProgressDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class CheckUpdate {
	private final String TAG = "CheckUpdate";
	private String currentVersionName;
	private Activity mContext;
	private GetNewVersionTask mGetNewVersionTask;

	private int mUpdateType = CommTools.UPDATE_AUTO;

	public CheckUpdate(Context context) {
		// The context must be an Activity; any other Context makes this cast throw
		// ClassCastException.
		mContext = (Activity) context;
	}

	public void startUpdate(int updateType) {
		currentVersionName = CommTools.getVersionName(mContext);
		if (mGetNewVersionTask != null
				&& mGetNewVersionTask.getStatus() != AsyncTask.Status.FINISHED) {
			// A cancelled AsyncTask skips onPostExecute, so only the newest check shows a dialog.
			mGetNewVersionTask.cancel(true);
		}
		mUpdateType = updateType;
		mGetNewVersionTask = new GetNewVersionTask();
		mGetNewVersionTask.execute();
	}

	/**
	 * Returns a negative, zero or positive result. Example: "1.2" vs "1.10" compares 1 with 1,
	 * then 2 with 10, so the result is negative.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			// A missing part counts as "0", so "1.0" and "1" are equal.
			String x = i < pa.length ? pa[i].trim() : "0";
			String y = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				c = Long.valueOf(x).compareTo(Long.valueOf(y));
			} catch (NumberFormatException e) {
				// If either part is not a whole number, the parts are compared as plain strings.
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	class GetNewVersionTask extends AsyncTask<Void, Void, Boolean> {
		private VersionInfo info = null;
		private MyProgressDialog mPd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mUpdateType == CommTools.UPDATE_MANUAL) {
				// Only a manual check shows a progress dialog; an automatic one runs silently.
				mPd = MyProgressDialog.show(mContext, "请稍后...");
			}
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			try {
				String url = mContext.getString(R.string.update_url);

				HashMap<String, String> params = new HashMap<String, String>();
				String model = PhoneUtil.getModel();
				if (model != null) {
					// Spaces are removed from the phone model before it is sent.
					params.put("phone", model.replace(" ", ""));
				}
				params.put("category", "android");
				params.put("method", "updateSoftVersion");
				params.put("esn", PhoneUtil.getEsn(mContext));
				params.put("imsi", PhoneUtil.getImsi(mContext));
				params.put("iconflag", "1");
				
				String statAgent = "0";
				String statProductId = null;
				try {
					ApplicationInfo appInfo = mContext
							.getPackageManager()
							.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
					Bundle metaData = appInfo.metaData;
					if(metaData!= null){
						// Bundle.getInt returns 0 when STAT_AGENT is absent, so statAgent stays
						// "0".
						statAgent=String.valueOf(metaData.getInt("STAT_AGENT"));
						statProductId=metaData.getString("STAT_PRODUCT_ID");
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				params.put("classid", statProductId);
				// Any nonzero agent value is reduced to "1", so the server only ever receives "0"
				// or "1".
				if(statAgent!=null&&!statAgent.equals("")&&!statAgent.equals("0")){
					statAgent="1";
				}
				params.put("agent", statAgent);

				params.put("currentversion", currentVersionName);

				String reply =null;
				
				reply = MyHttpHelper.doRequestForString(mContext, url, MyHttpHelper.MODE_POST, params);

					// If the reply is null or empty, info stays null and the task returns false. A
					// manual check then reports a failure.
					if (reply != null && !"".equals(reply)) {
						info = new VersionInfo();
						JSONObject jsonObject = new JSONObject(reply);
						info.isoptional = jsonObject.optString("isoptional");
						info.path = jsonObject.optString("path");
						info.version = jsonObject.optString("version");
						info.desc = jsonObject.optString("desc");

						// An update is offered only when the current version is strictly lower
						// than the server's version.
						if (info != null
								&& currentVersionName != null
								&& compareVersion(currentVersionName, info.version) < 0) {
							info.result = "enable";
							return true;
						} else {
							info.result = "disable";// 不用更新
						}

					}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// The dialog is not dismissed if the activity is already finishing.
			if (mPd != null && mContext.isFinishing() == false)
				mPd.dismiss();
			if (result) {
				CustomDialog dialog = CustomDialog.createDialog(
						mContext,
						"亲，更新内容如下：\n"+"  " + info.desc,
						mContext.getString(R.string.alert_dialog_button_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(mContext,UpgradeActivity.class);
								intent.putExtra("AppNewVersionAddress",info.path);
								intent.putExtra("IsOptional",info.isoptional);
								mContext.startActivity(intent);
								dialog.dismiss();
							}
						});
				// optString gives "" for a missing key, so only "0" marks a mandatory update. That
				// case gets no cancel button, and cancelling the dialog exits the app.
				if (!info.isoptional.equals("0")) {
					dialog.setNegativeButton(mContext.getString(R.string.alert_dialog_button_cancel),null);
				}
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (info.isoptional.equals("0")) {
							CommTools.exitApp(mContext);
						}
					}
				});
				dialog.show();
			} else if (mUpdateType == CommTools.UPDATE_MANUAL) {
				String desc = "亲，更新失败，请稍后再试。";
				// result is "disable" only when the reply parsed and no newer version exists.
				// Every other false result shows the failure text.
				if (info != null && info.result != null
						&& info.result.equals("disable")) {
					desc = "当前版本已经是最新版本！";
				}
				CustomDialog.createDialog(mContext,desc,
						mContext.getString(R.string.alert_dialog_button_ok)).show();
			}
		}

	}

}
