package com.veltebex.lthandmap.bussearch;

import android.content.Context;

import com.veltebex.mapapi.Route;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Bus plans between the two points in the start city picked, else in the screen's city; null when
 * the server did not answer.
 */
class FindBusTask extends Thread {

	private final BusEditActivity activity;

	FindBusTask(BusEditActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		List routes = null;
		String city = activity.startCityPinyin == null ? activity.cityPy : activity.startCityPinyin;
		try {
			routes = new Route(activity.startPoint, activity.endPoint).calculateRoute((Context) null,
					city == null ? "" : city, activity.startPoint, activity.endPoint, 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		activity.handler.obtainMessage(BusEditHandler.BUS, routes).sendToTarget();
	}
}
