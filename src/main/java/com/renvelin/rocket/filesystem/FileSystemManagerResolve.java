/*
 * Resolves a virtual location such as "documents/a.txt" through the FileSystemManager picked by
 * the "filesystemid" argument, and returns the existing file's JSON description as "result". A
 * missing mode becomes "rw", and only r, w, rw and wr pass. Other failures, such as an unmapped
 * location, a missing file or a bad id, report UNKNOWN_ERR.
 */
package com.renvelin.rocket.filesystem;

import android.util.Log;

import com.renvelin.rocket.PendingOperation;

import org.json.JSONObject;

public class FileSystemManagerResolve extends PendingOperation {
	static final String TAG = "FileSystemManager_Resolve";
	private static final String mFuncName = "FileSystemCallback";

	@Override
	protected String getJSDummyFuncName() {
		return mFuncName;
	}
	@Override
	protected void operate(){
		FileSystemManager fsMgr = null;
		String location = null;
		String mode = null;
		try{
			Log.i(TAG,"FileSystemManager_Resolve:operate()");

			location = getArgumentValue("location");
			mode     = getArgumentValue("mode");
			int fsId = Integer.parseInt(getArgumentValue("filesystemid"));
			fsMgr = FileSystemManager.getInstance(fsId);
			if (mode == null) {
				mode = new String("rw");
			}
			if( (!"r".equals(mode)) && (!"w".equals(mode)) && (!"rw".equals(mode)) && (!mode.equals("wr")) ) {
				errorCallback(INVALID_VALUES_ERR);
				return;
			}
			String realPath = fsMgr.getAbsolutePath(location);
			if(realPath == null ){
				errorCallback(UNKNOWN_ERR);
				return;
			}

			try {
				FileImpl file = new FileImpl(fsMgr, realPath);
				if(null != file){
					if( file.exists() == false ){
						errorCallback(UNKNOWN_ERR);
						return;
					}else{
						JSONObject js = file.createJsonObject();
						if( null != js ){
							setReturnArgument("result", js);
							callJSDummyFunc("successCallback");
							return;
						}
					}
				}
			} catch (Exception e){
				e.printStackTrace();
				errorCallback(UNKNOWN_ERR);
				return;
			}
		}catch (Exception e){
			e.printStackTrace();
			Log.e(TAG,"FileSystemManager_Resolve failed");
			errorCallback(UNKNOWN_ERR);
			return;
		}
    	 // Reached when no JSON object was produced, so that case also ends in an errorCallback.
    	 errorCallback(UNKNOWN_ERR);
	}
	protected void errorCallback(int type){
		setReturnArgument("code", type);
		setReturnArgument("message", FileSystemManager.getErrorMessage(type));
		callJSDummyFunc("errorCallback");
	}
}
