package com.renvelin.rocket.accelerometer;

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

/**
 * One-shot read: registers a listener, waits up to 10 s for the first reading, then reports the
 * shared axes, or an error when no reading came.
 */
public class GetCurrentAcceleration  extends PendingOperation  implements  SensorEventListener
{
  private final static String TAG = "GetCurrentAcceleration";
	
  private static final String FUNC_NAME = "GetCurrentAccelerationCallback";
  
  private final static int WAITING_TIME_OUT = 10000;
  
  private  SensorManager mSensorManager;
  
  Sensor mSensor;
  
  @Override
  protected String getJSDummyFuncName() {
	  return FUNC_NAME;
  }
  
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  	
  }

  public void onSensorChanged(SensorEvent event) {
  	if(Sensor.TYPE_ACCELEROMETER == event.sensor.getType())
  	{
  		// Writes Accelerometer's static fields with x negated, as watches report it.
  		Accelerometer.xAxis = -event.values[0];
  		Accelerometer.yAxis = event.values[1];
  		Accelerometer.zAxis = event.values[2];
  		Log.d(TAG, "onSensorChanged:"+ Accelerometer.xAxis + "," + Accelerometer.yAxis + "," + Accelerometer.zAxis);
  		setReturnCode(0);
      	this.stopAccel();
      	
      	// Ends the wait loop in operate().
      	resumeThread();
  	}
  }
  
	@Override
	protected void operate() {
		
		try {
			mErrorCode = 0;
			
			mSensorManager = (SensorManager) this.getContext()
					.getSystemService(Context.SENSOR_SERVICE);
			// Suspended before the listener starts, so a reading that comes at once is not lost.
			suspendThread();
			boolean isSuccess = this.startAccel();
			if(isSuccess)
			{
				
				
		        // The deadline is 10000 ms after suspending. Because the loop polls every 100 ms,
		        // a timeout is noticed up to about 100 ms late.
		        long timeout = System.currentTimeMillis() + WAITING_TIME_OUT;
				
				while(mIsSuspended)
				{
					if(isCancled())
					{
						// A cancelled operation returns without any callback.
						stopAccel();
						return;
					}
					
					if(timeout < System.currentTimeMillis())
					{
						Log.e(TAG, "timeout:"+(System.currentTimeMillis()-timeout));
						mErrorCode = 1;
						break;
					}
					sleep(100);
				}
			}
			else
			{
				mErrorCode = 1;
			}
		  
			setReturned();
			
			// After a timeout the listener is still registered. After a reading, onSensorChanged
			// has already removed it.
			if(mErrorCode == 1)
			{
				stopAccel();
				// No reading came: the page gets an error, not the last stored axes.
				setReturnArgument("code", mSensor == null ? NOT_SUPPORTED_ERR : TIMEOUT_ERR);
				callJSDummyFunc("errorCallback");
			}
			else
			{
				this.successCallback();
			}

		} catch (Exception e) {
			Log.e(TAG, "operate()");
            e.printStackTrace();
			successCallback();
		}
	}

	public boolean startAccel() {
		boolean ret = false;
		List<Sensor> list = mSensorManager
				.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (list.size() > 0) {
			mSensor = list.get(0);
			mSensorManager.registerListener(this, mSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
			ret = true;
		} 
		return ret;
	}

	// Stop sensor listener
	public void stopAccel() {
		  mSensorManager.unregisterListener(this);
	}
  
  private void successCallback() {
 
	JSONObject returnObj = new JSONObject();
	  
	try {
		returnObj.put("xAxis", Accelerometer.xAxis);
		returnObj.put("yAxis", Accelerometer.yAxis);
		returnObj.put("zAxis", Accelerometer.zAxis);
	} catch (JSONException e) {
		e.printStackTrace();
	}

	// cancelled by user
	if (isCancled()) {
		return;
	}

	// set returned true
	setReturned();
	
	setReturnArgument("acceleration", returnObj);

	callJSDummyFunc("successCallback");
}
  

 
}
