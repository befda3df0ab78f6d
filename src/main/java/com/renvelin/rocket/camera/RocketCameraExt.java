/*
 * Bridge between RocketView callers and the capture screens. captureImage and startVideoCapture
 * store the caller's pending-operation id and launch an activity. resumeCameraThread later looks
 * that id up, sets its return code and wakes it. Only the latest id is kept, so a second capture
 * started before resuming replaces the first.
 */
package com.renvelin.rocket.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import com.renvelin.rocket.PendingOperation;
import com.renvelin.rocket.RocketView;

public class RocketCameraExt {
    
    private static final String TAG = "RocketCameraExt";
    private RocketView mAppView;
    
    private long mThreadId;
    private Context mApp;
    
    int quality;
    
    public RocketCameraExt(Context app, RocketView appView) {
        mAppView = appView;
        mApp = app;
    }
    
    public String captureImage(long id, int cameraId, String filePath, boolean highRes) {
       mThreadId = id;
    	mAppView.startCameraActivty(mApp, cameraId, filePath, highRes);
        return null;
    }
    
    public int getNumberOfCameras() {
    	// Per-id camera enumeration exists from API level 9; earlier devices report a single
    	// camera.
    	if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
    		return Camera.getNumberOfCameras();
    	} 
    	
    	return 1;
    }
    
    public void jsLog(String str) {
    	Log.w(TAG, str);
    }
    
    public void resumeCameraThread(int errCode) {
    	// An id with no pending operation is ignored.
    	PendingOperation ptr = mAppView.getPendingOperationManagerInstance()
                .getPendingOperation(mThreadId);
    	
    	if(ptr != null) {
    		ptr.setReturnCode(errCode);
    		ptr.resumeThread();
    	}
    }

	public String startVideoCapture(long id, int cameraId, String filePath, boolean highRes) {
		mThreadId = id;
	    mAppView.startRecorderActivty(mApp, cameraId, filePath, highRes);
		return null;
	}

}
