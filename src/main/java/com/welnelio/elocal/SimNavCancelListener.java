/*
 * Sets the global bSimNaviCanceld flag when the init dialog is cancelled; HandmapHandler reads it
 * on SIM_NAV_READY and then stops simulated navigation.
 */
package com.welnelio.elocal;

import android.content.DialogInterface;

import com.veltebex.onlinenav.VeltebexGlobalConstant;

/**
 * 取消模拟导航的初始化：模拟线程不再启动
 */
class SimNavCancelListener implements DialogInterface.OnCancelListener {

	SimNavCancelListener(VeltebexHandmapView view) {
	}

	public void onCancel(DialogInterface dialog) {
		VeltebexGlobalConstant.bSimNaviCanceld = true;
	}
}
