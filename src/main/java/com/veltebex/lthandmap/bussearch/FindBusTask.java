package com.veltebex.lthandmap.bussearch;

import android.content.Context;

import com.veltebex.mapapi.Route;

import java.io.UnsupportedEncodingException;
import java.util.List;

/** Bus plans between the two points in the screen's city; null when the server did not answer. */
class FindBusTask extends Thread {

	private final BusEditActivity activity;

	FindBusTask(BusEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		List routes = null;
		try {
			routes = new Route(activity.startPoint, activity.endPoint).calculateRoute((Context) null,
					activity.cityPy == null ? "" : activity.cityPy, activity.startPoint, activity.endPoint, 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		activity.handler.obtainMessage(BusEditHandler.BUS, routes).sendToTarget();
	}
}
