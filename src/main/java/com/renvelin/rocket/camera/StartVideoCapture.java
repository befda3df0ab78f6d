/*
 * Pending operation behind a JavaScript video-capture request. operate reads the id, filePath and
 * highRes arguments, turns the path into an absolute .3gp location, launches the recorder through
 * RocketCameraExt, then waits until it is resumed. The result goes back through
 * RocketFramework_CameraCaptureCallback, either as successCallback with the relative file name or
 * as errorCallback with UNKNOWN_ERR.
 */
package com.renvelin.rocket.camera;

import android.util.Log;

import com.renvelin.rocket.PendingOperation;
import com.renvelin.rocket.RocketView;
import com.renvelin.rocket.filesystem.DeviceAPIErrorException;
import com.renvelin.rocket.filesystem.FileImpl;
import com.renvelin.rocket.filesystem.FileSystemManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StartVideoCapture extends PendingOperation {
    
    private static final String TAG = "StartVideoCapture";
    private static final String FUNC_NAME = "RocketFramework_CameraCaptureCallback";
    
    private RocketCameraExt mCameraManager = null;
    private int mCameraId = -1;
    private boolean mHighRes = true;
    private String mFileName;
    private RocketView mWebView;
    
    /**
     * 转换图片或视频的路径
     * @param inputPath
     * @param mediaType
     */
    private String convertFileName(String inputPath, int mediaType) {
        // Returns null for an unknown mediaType; otherwise it sets mFileName to a relative name
        // and returns its absolute form.
        String path;
        String suffix;
        String type;
        String resolvePath = null;
        Log.w(TAG, "resolveFilePath() inputPath :" + inputPath);

        if (mediaType == 1) {
            suffix = ".3gp";
            type = "videos/";
        } else if (mediaType == 0) {
            suffix = ".jpg";
            type = "images/";
        } else {
            Log.e(TAG, "resolveFilePath(): unknown mediaType");
            return resolvePath;
        }

        // A null or empty path gets a ten-digit month-day-hour-minute-second name with no year, so
        // two captures in the same second get the same name.
        if (null == inputPath || 0 == inputPath.length()) {
            Date date = new Date();
            //格式化输出日期
            SimpleDateFormat dateFormat= new SimpleDateFormat("MMddHHmmss");
            mFileName = type + dateFormat.format(date) + suffix;
            Log.w(TAG, mFileName);
        } else {
            // Splits on either slash, so "a/../b" and "a\..\b" are rejected while "a..b" is
            // accepted.
            if (hasParentSegment(inputPath)) {
                Log.e(TAG, "resolveFilePath(): invalid inputPath");
                throw new IllegalArgumentException("invalid filePath");
            }
            mFileName = inputPath;
            // The type already ends in '/', so "clip" becomes "videos/clip.3gp".
            if (!inputPath.startsWith(type)) 
                mFileName = type + mFileName;
            // A name already ending in the suffix keeps it, so "videos/a.3gp" passes unchanged.
            if (!inputPath.endsWith(suffix)) 
                mFileName += suffix;

            Log.w(TAG, mFileName);
        } 

        // Maps the relative mFileName onto an absolute path inside the managed file system.
        FileSystemManager fsm = new FileSystemManager(getContext(), mWebView);

        try {
        	
            String fullPath = fsm.getAbsolutePath(mFileName);
            resolvePath = fullPath;
            // 创建文件所在目录
            int index = fullPath.lastIndexOf(File.separator);
            path = fullPath.substring(0, index);
            FileImpl newdir = new FileImpl(fsm, path);
            newdir.createDirectory();
            fsm.release();
            Log.w(TAG, "resolveFilePath() resolvePath :" + resolvePath);
        } catch (DeviceAPIErrorException e1) {
            Log.w(TAG, "resolveFilePath() resolvePath exist");        
            fsm.release();
        } finally {
            fsm.release();
        }

        return resolvePath;
    }
    
    /**
     * An empty path splits to a single empty part and returns false.
     */
    private static boolean hasParentSegment(String path) {
        for (String part : path.split("[/\\\\]")) {
            if ("..".equals(part)) {
                return true;
            }
        }
        return false;
    }
    
    private void errorCallback() {
        setReturnArgument("code", 0);
        setReturnArgument("message", "UNKNOWN_ERR");
        callJSDummyFunc("errorCallback");
    }
    
    /**
     * Reports the relative mFileName, not the absolute path that was handed to the recorder.
     */
    private void successCallback() {
    	JSONObject jsonObj = new JSONObject();
    	try {
    		jsonObj.put("fileName", mFileName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
        setReturnArgument("Capture", jsonObj);
        callJSDummyFunc("successCallback");
    }
    
    @Override
    protected String getJSDummyFuncName() {
        return FUNC_NAME;
    }
    
    @Override
    protected void operate() {
    	
    	// This sits outside the try below, so a missing or non-numeric id throws out of operate
    	// instead of reaching the error callback.
    	mCameraId = Integer.valueOf(getArgumentValue("id"));
        String fileName = getArgumentValue("filePath");
        mHighRes = true;
        // highRes defaults to true when absent; Boolean.valueOf yields true only for "true" in any
        // letter case.
        if(getArgumentValue("highRes") != null) {
        	mHighRes = Boolean.valueOf(getArgumentValue("highRes"));
        }
    	
        try {
            mWebView = getWebView();
            // Without a web view there is no way to call back, so nothing is reported.
            if (mWebView ==  null) {
                return;
            }
            // Get CameraExt
            mCameraManager = mWebView.getDeviceCameraManager();
            
            // mediaType 1 selects the video folder and suffix; a path containing ".." throws and
            // ends in the catch below.
            fileName = convertFileName(fileName, 1);
            if (fileName == null) {
                errorCallback();
                return;
            }
            // Suspends before the recorder starts, then polls every 100 ms. Cancellation returns
            // with no callback.
            suspendThread();
            // getId() becomes RocketCameraExt's mThreadId, which resumeCameraThread uses to wake
            // this operation.
            mCameraManager.startVideoCapture(getId(), mCameraId, fileName, mHighRes);
            while(mIsSuspended) {
            	if (isCancled()) {
					return;
				}
            	
            	sleep(100);
            }
            
            setReturned();
            // mErrorCode zero counts as success; any other code is reported as an error.
            if(mErrorCode == 0) {
            	successCallback();
            } else {
            	errorCallback();
            }
            
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			
			// Same payload as errorCallback, sent for any exception raised after the id is read.
			setReturnArgument("code", 0);
            setReturnArgument("message", "UNKNOWN_ERR");
            callJSDummyFunc("errorCallback");
		} 
    }
}
