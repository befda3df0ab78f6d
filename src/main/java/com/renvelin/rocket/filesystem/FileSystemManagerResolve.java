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
		FileSystemManager mFSManager = null;
		String location = null;
		String mode = null;
		try{
			Log.i(TAG,"FileSystemManager_Resolve:operate()");

			location = getArgumentValue("location");
			mode     = getArgumentValue("mode");
			int mFSID = Integer.parseInt(getArgumentValue("filesystemid"));
			mFSManager = FileSystemManager.getInstance(mFSID);
			if (mode == null) {
				mode = new String("rw");
			}
			if( (!"r".equals(mode)) && (!"w".equals(mode)) && (!"rw".equals(mode)) && (!mode.equals("wr")) ) {
				errorCallback(INVALID_VALUES_ERR);
				return;
			}
			String realPath = mFSManager.getAbsolutePath(location);
			if(realPath == null ){
				errorCallback(UNKNOWN_ERR);
				return;
			}

			try {
				FileImpl mFileImpl = new FileImpl(mFSManager, realPath);
				if(null != mFileImpl){
					if( mFileImpl.exists() == false ){
						errorCallback(UNKNOWN_ERR);
						return;
					}else{
						JSONObject js = mFileImpl.createJsonObject();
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
    	 errorCallback(UNKNOWN_ERR);
	}
	protected void errorCallback(int type){
		setReturnArgument("code", type);
		setReturnArgument("message", FileSystemManager.getErrorMessage(type));
		callJSDummyFunc("errorCallback");
	}
}
