/*
 * Takes results posted by the route screen's searches, only while the progress dialog is showing,
 * and dismisses the dialog. A found point stores its point in the activity and the application and
 * moves on through TransitClickListener.next. Bus plans go to the application and open the plan
 * screen. A car route is stored and closes the screen with a result.
 */
package com.veltebex.lthandmap.bussearch;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.mapapi.PoiItem;
import com.veltebex.onlinenav.rgmodule.NaviInfo;
import com.welnelio.elocal.R;
import com.welnelio.elocal.VeltebexGlobalApplication;

import java.util.List;

/**
 * Results of the route screen's tasks: a found start (10) or end (11) point, bus plans (BUS) and a
 * car route (NAV). A result that comes after the user dismissed the progress dialog is dropped.
 */
class BusEditHandler extends Handler {
	static final int BUS = 1;
	static final int NAV = 2;

	private final BusEditActivity activity;

	BusEditHandler(BusEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// A dismissed or never-created dialog means the result is no longer awaited, so the
		// message is ignored.
		if (activity.progressDialog == null || !activity.progressDialog.isShowing()) {
			return;
		}
		activity.progressDialog.dismiss();
		VeltebexGlobalApplication app = (VeltebexGlobalApplication) activity.getApplication();
		switch (msg.what) {
		case 10:
		case 11:
			List items = (List) msg.obj;
			if (items == null || items.isEmpty()) {
				toast(R.string.bus_point_not_found);
			} else if (msg.what == 10) {
				// Only the first item found is used.
				activity.startPoint = ((PoiItem) items.get(0)).getPoint();
				app.setStartPoint(activity.startPoint);
				TransitClickListener.next(activity);
			} else {
				activity.endPoint = ((PoiItem) items.get(0)).getPoint();
				app.setEndPoint(activity.endPoint);
				TransitClickListener.next(activity);
			}
			break;
		case BUS:
			List routes = (List) msg.obj;
			// A null list stands for a network error, unlike an empty list, which means no plan
			// was found.
			if (routes == null) {
				toast(R.string.res_code_network_error);
			} else if (routes.isEmpty()) {
				toast(R.string.bus_no_plan);
			} else {
				app.setSearchResults(routes);
				activity.openPlanActivity(0);
			}
			break;
		case NAV:
			if (msg.obj == null) {
				toast(R.string.bus_no_route);
			} else {
				app.setNaviInfo((NaviInfo) msg.obj);
				activity.closeActivity(Constant.iBusEditActivityResultWrapper);
			}
			break;
		default:
			break;
		}
	}

	private void toast(int text) {
		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
	}
}
