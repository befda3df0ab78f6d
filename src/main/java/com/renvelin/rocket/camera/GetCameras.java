/*
 * Reports the device's cameras to the page as an array of ids. operate calls getCameraNum, which
 * asks the WebView's camera manager for the count, marks the operation returned and sends the
 * array through the success callback. Any exception becomes an UNKNOWN_ERR error callback.
 */
package com.renvelin.rocket.camera;

import android.util.Log;

import com.renvelin.rocket.PendingOperation;
import com.renvelin.rocket.RocketView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCameras extends PendingOperation {
	
	private static final String TAG = "GetCameras";
	
    private static final String FUNC_NAME = "RocketFramework_CameraArrayCallback";
    
    private int mCameraNum = 0;
    
    private RocketCameraExt mCameraManager = null;
    
    private RocketView mWebView = null;
	

    @Override
    protected String getJSDummyFuncName() {
        return FUNC_NAME;
    }
	
	@Override
	protected void operate() {
		try {  
		   this.getCameraNum();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
			setReturnArgument("code", 0);
			setReturnArgument("message", "UNKNOWN_ERR");
			callJSDummyFunc("errorCallback");
        }  

	}
	
	private void getCameraNum(){
		
		mWebView = this.getWebView();
		if (mWebView != null) {
			mCameraManager = mWebView.getDeviceCameraManager();

			// A cancel, or a missing WebView, ends the operation with no callback.
			if (isCancled()) {
				return;
			}

			setReturned();

			mCameraNum = mCameraManager.getNumberOfCameras();

			JSONArray cameras = this.successCallback();
			setReturnArgument("Cameras", cameras);
			callJSDummyFunc("successCallback");
		}
	}
	
	/**
	 * Ids are simply 0 to count-1: two cameras give [{"id":0},{"id":1}], and zero gives an empty
	 * array.
	 */
	private JSONArray successCallback() {
		JSONArray cameraArray = new JSONArray();
		for (int id = 0; id < mCameraNum; id++) {
			JSONObject cameraObj = new JSONObject();
			try {
				cameraObj.put("id", id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			cameraArray.put(cameraObj);
		}

		return cameraArray;
	}
}
