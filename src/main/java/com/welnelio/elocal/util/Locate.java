/*
 * Singleton wrapper around the AMap location proxy. startLocate registers this object for updates
 * and arms a 10-second timeout. Each location update is reverse-geocoded on a new thread, and
 * results reach the registered listener through mHandler. A usable address posts LOCATION_SUCCESS
 * and stops updates; if the timer fires first, LOCATION_FAILED cancels updates and reports
 * failure. mIsCanceled is shared by the worker threads, the handler and cancelLocate, and keeps
 * late geocoding results from being reported after a cancel.
 */
package com.welnelio.elocal.util;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.search.geocoder.Geocoder;
import com.welnelio.elocal.model.LocationInfo;

import java.util.List;

/**
 * 高德地图定位工具类
 */
public class Locate implements AMapLocationListener {

	/**
	 * Created once by getInstance and keeps the first Context passed in, so all later callers
	 * share its listener and state.
	 */
	private static Locate mInstance;

	private boolean mIsCanceled = false;

	// 地图定位
	private LocationManagerProxy locationManager;

	// 定位状态
	private int mLocateState = -1;

	private Context mContext;

	private OnLocateResultListener mOnLocateResultListener;
	private LocationInfo mLocationInfo;

	private Runnable mLocationTimeoutRunnable;
	// 定位结果
	private final int LOCATION_SUCCESS = 100;
	private final int LOCATION_FAILED = 101;

	// gps定位超时控制
	private final int LOCATION_TIMEOUT = 10000;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOCATION_SUCCESS:
				// Success is reported as true only if mLocationInfo was built. The state argument
				// is always -1 here, and the pending timeout is removed so it cannot report
				// failure afterwards.
				mOnLocateResultListener.onLocateResult(
						mLocationInfo != null ? true : false, mLocationInfo, -1);
				mHandler.removeCallbacks(mLocationTimeoutRunnable);
				break;
			case LOCATION_FAILED:
				// This takes the same lock the worker thread holds while posting success. The
				// cancel sets mIsCanceled and any queued success message is dropped, so the
				// listener gets only the failure.
				synchronized (mHandler) {
					cancelLocate();
					mHandler.removeMessages(LOCATION_SUCCESS);
				}
				mOnLocateResultListener.onLocateResult(false, null, -1);
				mLocateState = -1;
				break;
			}
		}
	};

	// 逆地理编码
	private void geocorder(AMapLocation location) {
		final AMapLocation l = location;

		Thread t = new Thread() {
			public void run() {
				synchronized (Locate.this) {

					// Skips the work once cancelLocate has run. Holding the Locate lock makes
					// concurrent geocoding threads run one at a time.
					if (!mIsCanceled) {
						mLocationInfo = new LocationInfo();
						mLocationInfo.setLatitude(l.getLatitude());
						mLocationInfo.setLongitude(l.getLongitude());

						String subLoc = null;
						String loc = null;
						String detail = null;
						Geocoder geocoder = new Geocoder(mContext);
						try {
							// Asks for at most one address. A geocoder exception is printed and
							// treated as no address, so nothing is sent and the timeout decides
							// the outcome.
							List<Address> addresses = geocoder.getFromLocation(
									l.getLatitude(), l.getLongitude(), 1);
							if (null != addresses && addresses.size() > 0) {
								Address address = addresses.get(0);
								subLoc = address.getSubLocality();
								loc = address.getLocality();
								detail = address.getFeatureName();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The address is locality, then sublocality, then feature name, with null
						// parts dropped; for example locality A, a null sublocality and feature B
						// give "AB". A result with neither locality nor sublocality is ignored and
						// updates keep coming.
						if (subLoc != null || loc != null) {
							// 设置地址
							String addr = "";
							addr += loc == null ? "" : loc;
							addr += subLoc == null ? "" : subLoc;
							addr += detail == null ? "" : detail;

							if (!addr.equals("")) {
								// 位置信息
								mLocationInfo.setCityName(l.getCity());
								mLocationInfo.setAddress(addr);
								mLocationInfo.setCityCode(l
										.getCityCode());
								mLocationInfo.setProvinceName(l
										.getProvince());
								synchronized (mHandler) {
									// Checked again under the handler lock because the timeout may
									// have failed the request while geocoding was running.
									if (!mIsCanceled) {
										// 发送定位结果
										mHandler.obtainMessage(LOCATION_SUCCESS).sendToTarget();
										// 停止定位
										cancelLocate();
									}
								}
							}
						}
					}
				}
			}
		};
		t.start();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Every update starts its own thread, so several may wait on the Locate lock; once one
		// succeeds and cancels, the rest see mIsCanceled and exit.
		geocorder(location);
	}

	@Override
	public void onLocationChanged(Location location) {

	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	// 采用单例模式
	private Locate(Context context) {
		mContext = context;
		mLocationTimeoutRunnable = new Runnable() {
			@Override
			public void run() {
				// Any state other than 10 fails the request. At 10, a toast is shown, the state
				// drops to 0 and one more full timeout period is allowed.
				if (mLocateState != 10) {
					Message msg = new Message();
					msg.what = LOCATION_FAILED;
					mHandler.sendMessage(msg);
				} else {
					// 状态为10时提示GPS超时，并重新计时等待粗定位结果
					Toast.makeText(mContext, "GPS定位超时，返回粗定位结果", Toast.LENGTH_LONG).show();
					mLocateState = 0;
					mHandler.removeCallbacks(mLocationTimeoutRunnable);
					mHandler.postDelayed(mLocationTimeoutRunnable, LOCATION_TIMEOUT);
				}
			}
		};

	}

	/**
	 * The context passed on later calls is ignored once the instance exists.
	 */
	public static Locate getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new Locate(context);
		}
		return mInstance;
	}
	/**
	 * 开始定位
	 * 
	 * @param listener
	 *            定位回调
	 */
	public void startLocate(OnLocateResultListener listener) {
		// Clears the cancel flag so geocoding threads from this run may report, and replaces any
		// earlier listener.
		mIsCanceled = false;
		mOnLocateResultListener = listener;

		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(mContext);
		}
		locationManager.setGpsEnable(true);
		// Requests updates at most every 1000 ms or 10 m of movement under the provider string
		// "lbs", with GPS enabled.
		locationManager.requestLocationUpdates("lbs", 1000, 10.0f, this);

		mHandler.postDelayed(mLocationTimeoutRunnable, LOCATION_TIMEOUT);
	}

	/**
	 * 取消定位操作
	 */
	public void cancelLocate() {
		// Can run before startLocate: it stops updates only if the proxy exists, then clears the
		// timeout and sets the flag that the worker threads check.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}

		mHandler.removeCallbacks(mLocationTimeoutRunnable);

		mIsCanceled = true;
	}
}
