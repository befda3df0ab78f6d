/*
 * Stops a simulated-navigation thread in the background while a non-cancelable progress dialog is
 * shown. onPreExecute shows the shared dialog on the UI thread. doInBackground interrupts the
 * thread in params[0] and re-interrupts it every 300 ms until it has ended, then releases the
 * simulation handle of the module given to setVpModule, which must be set before execute.
 * onPostExecute dismisses the dialog.
 */
package com.veltebex.onlinenav.sc;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.veltebex.onlinenav.VeltebexGlobalConstant;
import com.veltebex.onlinenav.rgmodule.JniSmgRoute;
import com.veltebex.onlinenav.vpmodule.JniVPModule;

public class SimNaviTask extends AsyncTask<Thread, Void, Void>

{

	private static final int SIMNAV_TIME_INTERVAL = 300;

	private static final int SIMNAV_MULTI_FACTOR = 1;

	private JniVPModule mVpModule;
	private JniSmgRoute mRoute;
	private int m_simNavSpeed = 5000;
	private int mDistance = 0;
	private int mEmuTickCount = 0;
	public ProgressDialog pDialog = null;

	@Override
	protected Void doInBackground(Thread... params) {
		if (params != null) {

			try {

				Thread thread = params[0];
				thread.interrupt();
				while (thread.isAlive()) {
					thread.interrupt();
					SystemClock.sleep(SIMNAV_TIME_INTERVAL);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			params[0] = null;
			try {
				mVpModule.simulationToolReleaseHandle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		pDialog.dismiss();

	}

	// 必须在UI线程执行
	@Override
	protected void onPreExecute() {
		pDialog = VeltebexGlobalConstant.pDialog;
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.setIndeterminate(false);
		pDialog.setCancelable(false);
		pDialog.setMessage("取消模拟导航……");
		pDialog.show();

	}

	public void setVpModule(JniVPModule jniVPModule) {

		mVpModule = jniVPModule;
	}

}
