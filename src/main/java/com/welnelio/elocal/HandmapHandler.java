/*
 * Binds to the looper of the thread that constructs it and turns message codes into calls on
 * VeltebexHandmapView. SimNavUiInterface sends VEHICLE_MOVED and GUIDANCE_CHANGED,
 * RealNavUiInterface adds AWAY_ROUTE and NAV_END, and PathCountRunnable, RealNavInitRunnable and
 * SimNavInitRunnable post PATH_COUNTED, REAL_NAV_READY and SIM_NAV_READY when their background
 * work ends. Every case that closes a background task dismisses the shared progress dialog first.
 * Unknown codes are ignored.
 */
package com.welnelio.elocal;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.veltebex.onlinenav.VeltebexGlobalConstant;

/**
 * 把导航模块和计算线程的通知带回界面线程
 */
class HandmapHandler extends Handler {

	static final int VEHICLE_MOVED = 1;
	static final int GUIDANCE_CHANGED = 2;
	static final int NAV_END = 3;
	static final int AWAY_ROUTE = 4;
	static final int PATH_COUNTED = 5;
	static final int REAL_NAV_READY = 6;
	static final int SIM_NAV_READY = 7;
	static final int YAW_COUNTED = 8;

	private final VeltebexHandmapView view;

	HandmapHandler(VeltebexHandmapView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case VEHICLE_MOVED:
			view.updateVehiclePosition();
			view.mapView.invalidate();
			break;
		case GUIDANCE_CHANGED:
			view.updateGuidance();
			break;
		case NAV_END:
			view.stopRealNav();
			break;
		case AWAY_ROUTE:
			view.startYawCount();
			break;
		case PATH_COUNTED:
			view.progressDialog.dismiss();
			// msg.obj is the NaviInfo returned by PathCountRunnable.search, which is null when the
			// search failed; the dialog is dismissed in both cases.
			if (msg.obj == null) {
				Toast.makeText(view.getContext(), R.string.map_view_count_path_failed, Toast.LENGTH_SHORT).show();
				break;
			}
			view.refreshNavRoute();
			view.showNavMode();
			break;
		case REAL_NAV_READY:
			view.progressDialog.dismiss();
			break;
		case SIM_NAV_READY:
			view.progressDialog.dismiss();
			// The cancel flag, which SimNavCancelListener sets, is read before the simulation
			// thread is started; when it is set, navigation is stopped rather than shown.
			boolean cancelled = VeltebexGlobalConstant.bSimNaviCanceld;
			view.scModule.StartSimNavThread();
			if (cancelled) {
				view.stopSimNav();
			} else {
				view.simNavRunning = true;
				view.showMapMode();
			}
			break;
		case YAW_COUNTED:
			view.progressDialog.dismiss();
			// With a null result the current route lines stay as they are.
			if (msg.obj != null) {
				view.scModule.getRecalculatedRoute();
				view.resetRouteLines();
			}
			break;
		default:
			break;
		}
	}
}
