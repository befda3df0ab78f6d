/*
 * Android bound service that gives clients a binder over itself and gets a WifiLocator from the
 * application context whenever it is bound or started. It releases that locator when all clients
 * have unbound.
 */
package com.ct.bri.wifi.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ct.bri.wifi.locate.impl.WifiLocator;

import java.util.HashMap;
import java.util.Map;

/**
 * wifi定位服务
 */
public class CtbriWifiLocService extends Service {
	
	/**
	 * WIFI定位 类
	 */
	WifiLocator locator;
    Context appContext = null;
    /**
	 * Binder 接口
	 */
	private WifiLocBinderApi binder = new WifiLocBinder(this);

	/**
	 * Wraps an exception as a one-entry map under "error", for example an IOException "timeout"
	 * becomes "[Type: java.io.IOException]timeout".
	 */
	protected Map<String,String> errorToMap(Exception e) {
		Map<String,String> map = new HashMap<String, String>();
		map.put("error", String.format("[Type: %s]%s", e.getClass().getName(),
				e.getLocalizedMessage()));
		return map;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("loc_dev", "ctbri service is onbind_____________________");
		appContext = getApplicationContext();
		// Set before the binder is returned, so calls arriving through the binder find a locator
		// already assigned.
		locator = WifiLocator.getInstance(appContext);
		return binder;
	}

	/**
	 *  在重新绑定的时候执行
	 */
	@Override
	public void onRebind(Intent intent) {
		Log.i("loc_dev", "ctbri service is rebind____________________");
		super.onRebind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		appContext = getApplicationContext();
		// Mirrors onBind so a started but unbound service also has a locator.
		locator = WifiLocator.getInstance(appContext);
		super.onStart(intent, startId);
	}

	/**
	 * 所有客户端解绑时执行
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("loc_dev", "ctbri service is unbind______________________");
		// The locator is only assigned in onBind or onStart, hence the null check before release.
		if (locator != null)
			locator.release();
		return super.onUnbind(intent);
	}

}
