/*
 * Serves orientation watches for the page. watchOrientation stores per-watch options under a new
 * id and registers this listener. onSensorChanged wraps each orientation reading in an intent and
 * hands it to onReceive. onReceive stores the angles in the static fields shared with
 * GetCurrentOrientation, and for each watch whose interval has passed it loads a javascript: URL
 * calling RocketFramework_OrientationWatchCallback with the accumulated result. clearWatch
 * unregisters once the last watch is gone, and destroy unregisters and drops all watches.
 */
package com.renvelin.rocket.orientation;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.renvelin.rocket.RocketApiBase;
import com.renvelin.rocket.RocketView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Orientation extends RocketApiBase implements SensorEventListener {

	public static final String TAG = "Orientation";

	
	private static final String JS_HEADER = "javascript:";

	/**
	 * Ids start at 1 and only grow, so a cleared id is never handed out again.
	 */
	private int mWatchId = 1;
	private HashMap mMap = new HashMap();
	private SensorManager mSensorManager;
	Sensor mSensor;
	/**
	 * Created once and reused; keys from earlier results stay unless overwritten, except "code",
	 * which is removed after each callback.
	 */
	private JSONObject mResult;
	private boolean mIsWatching;

	/**
	 * These are shared with GetCurrentOrientation, so the last reading from either class persists
	 * across instances.
	 */
	static long alpha = 0;
	static long beta = 0;
	static long gamma = 0;
	
	Context mContext;
	
	public Orientation(Context context, RocketView rocketView) {
		super(context, rocketView);

		mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
	}

	private void makeResult() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("alpha", alpha);
			obj.put("beta", beta);
			obj.put("gamma", gamma);
			this.setReturnArgument("rotation", obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void successCallback(String callback, int watchId) {
		RocketView rocketView = getWebView();

		if (rocketView != null) {
			this.setReturnArgument("watchid", watchId);
			
			if (callback != null)
				this.setReturnArgument("callback", callback);
			
			StringBuffer b = new StringBuffer();
			b.append(JS_HEADER);
			b.append("RocketFramework_OrientationWatchCallback");
			// The loaded URL has the form
			// javascript:RocketFramework_OrientationWatchCallback({...}), with mResult as the
			// argument.
			b.append('(').append(mResult.toString()).append(')');

			rocketView.loadUrl(b.toString());
			// Removing code keeps an error code from riding along with the next success.
			mResult.remove("code");
		}
	}

	private void setReturnArgument(String key, Object value) {
		if (mResult == null)
			mResult = new JSONObject();
		try {
			mResult.put(key, value);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public void destroy() {
		this.stopOrient();
		mMap.clear();
		mIsWatching = false;
		super.destroy();
	}

	public void clearWatch(String WatchId) {
		synchronized (this) {
			// A non-numeric id throws NumberFormatException; the parsed int boxes to an Integer
			// equal to the stored key.
			int watchId = Integer.parseInt(WatchId);
			mMap.remove(watchId);
			if (mMap.isEmpty()) {
				stopOrient();
				mIsWatching = false;
			}
		}
	}

	public boolean isWatching() {
		return mIsWatching;
	}

	public void startOrient() {
		List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
		if (sensors.size() > 0) {
			mSensor = sensors.get(0);
			mSensorManager.registerListener(this, mSensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		}
	}
	
	public void stopOrient() {
		mSensorManager.unregisterListener(this);
	}

	public long watchOrientation(String options) {
		synchronized (this) {
			long minNotificationInterval = 0;
			// The substring check skips JSON parsing when the key is absent. Example:
			// {"minNotificationInterval":500} gives 500, and a negative value is clamped to 0.
			if (options.indexOf("minNotificationInterval", 0) != -1) {
				String temp = null;
				try {
					JSONObject json = new JSONObject(options);
					temp = json.getString("minNotificationInterval");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (temp != null) {
					minNotificationInterval = Long.parseLong(temp);
					
					if (minNotificationInterval < 0)
						minNotificationInterval = 0;
				}
			}
			OrientationOptions oriOpt = new OrientationOptions(minNotificationInterval);
			Integer key = mWatchId;
			mMap.put(key, oriOpt);
			if (!mIsWatching)
				mIsWatching = true;
			int retVal = mWatchId;
			mWatchId++;
			startOrient();
			return retVal;
		}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action;
		action = intent.getAction();
		if (action == null)
			return;
		if (!("com.loong.intent.action.ORIENTATION".equals(action)))
			return;
		alpha = (long) intent.getFloatExtra("alpha", 0f);
		beta = (long) intent.getFloatExtra("beta", 0f);
		gamma = (long) intent.getFloatExtra("gamma", 0f);
		
		synchronized (this) {
			long current = System.currentTimeMillis();
			Integer numwatch;
			// Notify every watcher whose minimum interval has elapsed
			for (Iterator it = mMap.keySet().iterator(); it.hasNext();) {
				numwatch = (Integer) it.next();
				OrientationOptions value = (OrientationOptions) mMap
						.get(numwatch);
				// The gap must exceed the interval strictly: with an interval of 500 and a last
				// notification at 1000, a reading at 1500 is skipped and one at 1501 is sent.
				// mStartTime starts at watch creation, so the first notification also waits out
				// the interval.
				if (value.mMinNotificationInterval < (current - value.mStartTime)) {
					value.mStartTime = current;
					try{
						makeResult();
						successCallback("successCallback", numwatch);
					}catch(Exception e){
						Log.e(TAG,"watchorientation error : "+e.toString());
						// On failure the watch gets errorCallback with code 0 instead.
						this.setReturnArgument("code", 0);
						successCallback("errorCallback", numwatch);
					}
				}
			}
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			Intent intent = new Intent();
			intent.setAction("com.loong.intent.action.ORIENTATION");
			intent.putExtra("alpha", event.values[SensorManager.DATA_X]);
			intent.putExtra("beta", event.values[SensorManager.DATA_Y]);
			intent.putExtra("gamma", event.values[SensorManager.DATA_Z]);
			// Routing the reading through onReceive gives sensor readings and received intents one
			// code path.
			onReceive(mContext , intent);
		}
	}

}
