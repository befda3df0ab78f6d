/*
 * Takes a photo with a chosen camera and reports the stored file's name to the page. operate reads
 * the id, filePath and highRes arguments. convertFileName turns the path into a relative name
 * under images/ ending in .jpg, plus an absolute path whose directory it creates. operate then
 * suspends itself, asks the WebView's camera manager to capture under this operation's id, and
 * polls until resumed. mErrorCode then selects either a success callback with the relative name or
 * a fixed UNKNOWN_ERR error.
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

public class CaptureImage extends PendingOperation {

	private static final String TAG = "CaptureImage";

	
	private static final String FUNC_NAME = "RocketFramework_CameraCaptureCallback";

	private String mFileName = null;
	
	private RocketCameraExt mCameraManager = null;
	
	private int mCameraId = -1;
	
	private boolean mHighRes = true;
	
    private RocketView mWebView = null;
	
	/**
	 * mediaType 0 gives images/ and .jpg, and 1 gives videos/ and .3gp; any other value returns
	 * null without setting mFileName.
	 */
	private String convertFileName(String filePath, int mediaType) {
		String extension = null;
		String filePrefix = null;
		String resolvePath = null;

		Log.w(TAG, "resolveFilePath() inputPath :" + filePath);

		// 0: image, 1: video
		switch (mediaType) {
		case 0:
			extension = ".jpg";
			filePrefix =  "images/";
			break;
		case 1:
			extension = ".3gp";
			filePrefix =  "videos/";
			break;
		default:
			Log.e(TAG, "resolveFilePath(): unknown mediaType");
			return resolvePath;
		}

		// A null or empty path gets a name built from the current month, day, hour, minute and
		// second.
		if (filePath == null || filePath.length() == 0) {
			Date date = new Date();
			SimpleDateFormat df = new SimpleDateFormat("MMddHHmmss");

			mFileName = filePrefix + df.format(date) + extension;
			Log.w(TAG, mFileName);

		} else {
			// A rejected path throws IllegalArgumentException, which operate's catch turns into
			// UNKNOWN_ERR.
			if (hasParentSegment(filePath)) {
				throw new IllegalArgumentException("invalid filePath: " + filePath);
			}
			mFileName = filePath;
			
			if(!filePath.startsWith(filePrefix)){
				// The prefix already ends in '/', so "cat.jpg" becomes "images/cat.jpg".
				mFileName = filePrefix + mFileName;
			}
			
			// The check uses the caller's path, so "a.png" becomes "images/a.png.jpg".
			if(!filePath.endsWith(extension)){
				mFileName = mFileName + extension;
			}
			Log.w(TAG, mFileName);
		}

		FileSystemManager fileSystemManager = new FileSystemManager(this.getContext(), mWebView);
		try {
			
			resolvePath = fileSystemManager.getAbsolutePath(mFileName);
			
			String dir =  resolvePath.substring(0, resolvePath.lastIndexOf(File.separator));
			
			FileImpl file = new FileImpl(fileSystemManager, dir);
			// The parent directory is created so the capture has somewhere to write.
			file.createDirectory();
			
	
			fileSystemManager.release();
			Log.w(TAG, "resolveFilePath() resolvePath :" + resolvePath);
			
		} catch (DeviceAPIErrorException e) {
			Log.w(TAG, "resolveFilePath() resolvePath exist");
			fileSystemManager.release();
			return resolvePath;
		}finally{
			fileSystemManager.release();
		}
		return resolvePath;
	}
	
	/**
	 * Splits on both slash kinds, and only a segment exactly equal to ".." counts, so "a..b/c.jpg"
	 * passes and "a/../b" is rejected.
	 */
	private static boolean hasParentSegment(String path) {
		for (String part : path.split("[/\\\\]")) {
			if ("..".equals(part)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected String getJSDummyFuncName() {
		return FUNC_NAME;
	}
	
    public void errorCallback() {
		setReturnArgument("code", 0);
		setReturnArgument("message", "UNKNOWN_ERR");
		callJSDummyFunc("errorCallback");
    }

	@Override
	protected void operate() {
		// Parsed outside the try, so a missing or non-numeric id throws out of operate instead of
		// reaching the error callback.
		mCameraId = Integer.valueOf(getArgumentValue("id"));
		String filePath = getArgumentValue("filePath");
		mHighRes = true;
		
		// highRes defaults to true; any value other than "true", in any case, gives false.
		if(getArgumentValue("highRes") != null){
			mHighRes = Boolean.valueOf(getArgumentValue("highRes"));
		}
		
        try {  
		    mWebView = this.getWebView();
		    if(mWebView != null)
		    {
		    	mCameraManager = mWebView.getDeviceCameraManager();
		    	
		    	String absoluteFilePath = convertFileName(filePath, 0);
		        // Suspended before the capture starts, so an early resume is not lost. Polls every
		        // 100 ms with no deadline until resumed. mErrorCode then selects the success or
		        // error callback.
		        suspendThread();
		    	mCameraManager.captureImage(this.getId(), mCameraId, absoluteFilePath, mHighRes);
				
				
				// There is no deadline: only a resume or a cancel ends the loop, and a cancel
				// returns with no callback.
				while(mIsSuspended)
				{
					if(isCancled())
					{
						return;
					}
					sleep(100);
				}
				
				setReturned();
				
				if(mErrorCode == 0)
				{
				   this.successCallback();
				}
				else
				{
				   this.errorCallback();	
				}

				
		    }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
			setReturnArgument("code", 0);
			setReturnArgument("message", "UNKNOWN_ERR");
			callJSDummyFunc("errorCallback");
        }   

	}

	/**
	 * Reports the relative name such as "images/cat.jpg", not the absolute path.
	 */
	public void successCallback() {
		JSONObject photoFileObj = new JSONObject();

		try {
			photoFileObj.put("fileName", mFileName);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		setReturnArgument("Capture", photoFileObj);

		callJSDummyFunc("successCallback");

	}
}
