/*
 * Streams accelerometer readings to the page for any number of numbered watches. watchAcceleration
 * stores each watch's interval under a new id and starts the single sensor listener. Each reading
 * passes from onSensorChanged into onReceive, which stores the axes in static fields shared with
 * GetCurrentAcceleration and calls back every watch whose interval has passed. Results go through
 * one reused JSON object handed to the page's AccelerationWatchCallback function. clearWatch
 * removes watches and stops the sensor once none remain.
 */
package com.renvelin.rocket.accelerometer;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.webkit.WebView;

import com.renvelin.rocket.RocketApiBase;
import com.renvelin.rocket.RocketView;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Accelerometer extends RocketApiBase implements SensorEventListener {

	final static String TAG = "Accelerometer";
	private final static String JS_HEADER = "javascript:";
	private SensorManager sensorManager; // from the sensor manager
	Sensor mSensor;
	/**
	 * Starts at 10000 ms; startAccel only ever lowers it, to the smallest interval requested so
	 * far.
	 */
	long mMinNotificationInterval = 10000;
	private JSONObject mJsResult;
	/**
	 * Next watch id to hand out; ids start at 1 and are never reused.
	 */
	private int mWatchId = 1;

	/**
	 * Static so GetCurrentAcceleration's one-shot reads and the watches share the latest axes.
	 */
	static float xAxis = 0;
	static float yAxis = 0;
	static float zAxis = 0;

	boolean mIsStarted = false;

	/**
	 * Maps each Integer watch id to its AccelerometerOption; keys are autoboxed ints, so
	 * clearWatch's int lookup matches them.
	 */
	private HashMap mMap = new HashMap();

	Context mContext;

	@SuppressWarnings("deprecation")
	public Accelerometer(Context context, RocketView webView) {
		super(context, webView);

		mContext = context;
		sensorManager = (SensorManager) mContext
				.getSystemService(Context.SENSOR_SERVICE);

	}

	/**
	 * mJsResult is reused across calls; the "code" key is removed after each callback so it is
	 * sent only with the callback it was set for.
	 */
	private void setReturnArgument(String returnValueName, Object returnValue) {
		if (mJsResult == null) {
			mJsResult = new JSONObject();
		}
		try {
			mJsResult.put(returnValueName, returnValue);
		} catch (Exception e) {
			Log.e(TAG, "setReturnArgument() e : " + e.toString());
		}
	}

	private void setReturnData() {
		JSONObject returnObj = new JSONObject();

		try {
			returnObj.put("xAxis", xAxis);
			returnObj.put("yAxis", yAxis);
			returnObj.put("zAxis", zAxis);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		setReturnArgument("acceleration", returnObj);
	}

	/**
	 * Builds a javascript: URL calling AccelerationWatchCallback with mJsResult, which carries the
	 * watch id and the page-side callback name. With no WebView nothing is sent, but "code" is
	 * still cleared.
	 */
	private void successCallback(String callBackFunc, int id) {
		WebView webView = this.getWebView();
		if (webView != null) {
			setReturnArgument("watchid", id);
			if (callBackFunc != null) {
				setReturnArgument("callback", callBackFunc);
			}
			webView.loadUrl(new StringBuffer().append(JS_HEADER)
					.append("AccelerationWatchCallback").append('(')
					.append(mJsResult.toString()).append(')').toString());
		}
		mJsResult.remove("code");
	}

	/**
	 * Stop watching the acceleration referred to by watchID.
	 * 
	 * @param watchID  The ID returned by watchAcceleration.
	 */
	public void clearWatch(String watchID) {
		synchronized (this) {
			// Remove the watch; stop the sensor once no watch remains
			int id = Integer.parseInt(watchID);
			mMap.remove(id);

			if (mMap.isEmpty()) {
				stopAccel();
				mIsStarted = false;
			}
		}
	}

	/*
	 * Clean up on exit
	 */
	public void destroy() {
		stopAccel();
		mMap.clear();
		super.destroy();
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.renvelin.intent.action.ACCELEROMETER".equals(intent.getAction())) {
			xAxis = intent.getFloatExtra("xAxis", 0);
			yAxis = intent.getFloatExtra("yAxis", 0);
			zAxis = intent.getFloatExtra("zAxis", 0);
			// The x axis is negated, as GetCurrentAcceleration also stores it.
			xAxis = (-1) * xAxis;
			synchronized (this) {
				long now = System.currentTimeMillis();
				Set set = mMap.keySet();
				for (Object o : set) {
					int id = (Integer) o;
					AccelerometerOption option = (AccelerometerOption) mMap
							.get(id);
					// Fires only when strictly more than the interval has passed: with interval
					// 500 and start 1000, a reading at 1500 is skipped and one at 1501 is sent,
					// which moves the start to 1501.
					if (option.mMinNotificationInterval < now
							- option.mStartTime) {
						option.mStartTime = now;
						try {
							setReturnData();
							successCallback("successCallback", id);
						} catch (Exception e) {
							// On failure this watch gets an error callback with code 0 instead.
							Log.e("Accelerometer", e.toString());
							setReturnArgument("code", 0);
							successCallback("errorCallback", id);
						}
					}
				}
			}
		}
	}

	public void onSensorChanged(SensorEvent event) {
		if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {
			Intent intent = new Intent("com.renvelin.intent.action.ACCELEROMETER");
			intent.putExtra("xAxis", event.values[0]);
			intent.putExtra("yAxis", event.values[1]);
			intent.putExtra("zAxis", event.values[2]);
			// Calls onReceive directly, without broadcasting the intent.
			onReceive(getContext(), intent);
		}
	}

	// Start listening for acceleration sensor
	public void startAccel(long minNotificationInterval) {
		if (mMinNotificationInterval > minNotificationInterval) {
			mMinNotificationInterval = minNotificationInterval;
		}
		if (mIsStarted != true) {
			List<Sensor> list = sensorManager
					.getSensorList(Sensor.TYPE_ACCELEROMETER);
			// With no accelerometer the sensor stays stopped. The newest watch then gets an error
			// callback with code 0. Its id is mWatchId - 1 because watchAcceleration has already
			// incremented the counter.
			if (list.size() > 0) {
				mSensor = list.get(0);
				sensorManager.registerListener(this, mSensor,
						SensorManager.SENSOR_DELAY_NORMAL);
				mIsStarted = true;
			} else {
				setReturnArgument("code", 0);
				successCallback("errorCallback", mWatchId - 1);
			}
		}
	}

	public void stopAccel() {
		if (mIsStarted == true) {
			sensorManager.unregisterListener(this);
			mIsStarted = false;
		}
	}

	public long watchAcceleration(String option) {
		long ret = 0;
		synchronized (this) {
			long minNotificationInterval = 0;
			// The substring test only gates parsing. Malformed JSON or a missing key leaves the
			// interval at 0, and a non-numeric value throws NumberFormatException out of this
			// method.
			if (option.indexOf("minNotificationInterval", 0) != -1) {
				String s = null;
				try {
					JSONObject obj = new JSONObject(option);
					s = obj.getString("minNotificationInterval");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (s != null) {
					minNotificationInterval = Long.parseLong(s);
					if (minNotificationInterval < 0) {
						minNotificationInterval = 0;
					}
				}
			}
			AccelerometerOption oneOption = new AccelerometerOption(
					minNotificationInterval);
			mMap.put(mWatchId, oneOption);
			ret = mWatchId;
			mWatchId++;
			startAccel(minNotificationInterval);
		}
		return ret;
	}

}
