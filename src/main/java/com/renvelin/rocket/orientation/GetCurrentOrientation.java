/*
 * Takes a single orientation reading for the page. operate registers this listener on the first
 * orientation sensor and polls every 100 ms. Polling stops when onSensorChanged stores the angles
 * in Orientation's shared static fields and resumes the thread, when the operation is cancelled,
 * or when 10 seconds pass. It then calls the page's success callback with the angles, or its error
 * callback with NOT_SUPPORTED_ERR when no sensor was found and TIMEOUT_ERR otherwise.
 */
package com.renvelin.rocket.orientation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.renvelin.rocket.PendingOperation;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCurrentOrientation extends PendingOperation implements
		SensorEventListener {

	private static final String TAG = "GetCurrentOrientation";

	private static final int WAITING_TIME_OUT = 10000;

	private static final String FUNC_NAME = "RocketFramework_OrientationCallback";

	private SensorManager mSensorManager;
	Sensor mSensor;
	@Override
	protected String getJSDummyFuncName() {
		return FUNC_NAME;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {

			// The cast truncates toward zero, so 45.9 degrees is stored as 45 and -3.7 as -3.
			Orientation.alpha = (long) event.values[SensorManager.DATA_X];
			Orientation.beta = (long) event.values[SensorManager.DATA_Y];
			Orientation.gamma = (long) event.values[SensorManager.DATA_Z];
			Log.w(TAG, "onSensorChanged:" + Orientation.alpha + ","
					+ Orientation.beta + "," + Orientation.gamma);
			this.setReturnCode(0);
			stopOrient();
			this.resumeThread();
		}
	}

	@Override
	protected void operate() {
		try{
		mErrorCode = 0;
		mSensorManager = (SensorManager) getContext().getSystemService(
				Context.SENSOR_SERVICE);
		// Suspending before the listener is registered means a reading that arrives at once
		// resumes the thread after the suspend, not before it.
		this.suspendThread();
		if (startOrient()) {
			long start = System.currentTimeMillis();
			long end = start + WAITING_TIME_OUT;

			// Wait until the sensor reports a value, the operation is cancelled or the time runs out
			for (; mIsSuspended;) {
				// A cancelled operation returns with no callback at all.
				if (this.isCancled()) {
					stopOrient();
					return;
				}
				long now = System.currentTimeMillis();
				if (end < now) {
					Log.e(TAG, "timeout " + (now - end));
					mErrorCode = 1;
					break;
				}
				sleep(100);
			}
		}else
			mErrorCode = 1;
		this.setReturned();
		if(mErrorCode == 1) {
			stopOrient();
			// No reading came: the page gets an error, not the last shared angles.
			setReturnArgument("code", mSensor == null ? NOT_SUPPORTED_ERR : TIMEOUT_ERR);
			callJSDummyFunc("errorCallback");
		} else
			successCallback();
		}catch(Exception e){
			// Any exception still reports success, carrying whatever angles are stored in
			// Orientation at that moment.
			Log.e(TAG,"operate()");
			e.printStackTrace();
			successCallback();
		}
	}

	public boolean startOrient() {
		boolean startstatus = false;
		List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		if (sensors.size() > 0) {
			mSensor = sensors.get(0);
			mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
			startstatus = true;
		}
		return startstatus;
	}
	
	public void stopOrient() {
		mSensorManager.unregisterListener(this);
	}

	private void successCallback() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("alpha", Orientation.alpha);
			obj.put("beta", Orientation.beta);
			obj.put("gamma", Orientation.gamma);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The angles are built first, but nothing is sent once the operation is cancelled.
		if (isCancled())
			return;
		this.setReturned();
		this.setReturnArgument("rotation", obj);
		this.callJSDummyFunc("successCallback");
	}
	
	

}
