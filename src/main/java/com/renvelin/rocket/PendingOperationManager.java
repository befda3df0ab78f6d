package com.renvelin.rocket;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Tracks live pending operations by id and maps each operation class name to the sub-package that
 * holds its class.
 */
public class PendingOperationManager extends RocketApiBase {

	private final static String LOGTAG = "PendingOperationManager";

	private Vector mVector = new Vector(0);

	private Map mMap;

	public PendingOperationManager(Context ctx, RocketView webview) {
		super(ctx, webview);

		init();
	}

	/**
	 * 按名称创建待处理事件，返回其 ID，失败时返回 0
	 * 
	 * @param pn
	 *            事件类名
	 * @param ms
	 *            间隔
	 * @param arg
	 *            参数
	 * @return 事件 ID
	 */
	private long addOperation(String pn, long ms, String arg) {
		// 0 is the failure value, so a caller can't tell which step failed.
		long operation_id = 0;
		
		try {
			
			String jsPackageName = getJsName(pn);
			if(null == jsPackageName) {
				Log.e(LOGTAG, "createAsyncOperationImpl : packageName is null");
				// An unmapped name is thrown to the catch below, so the method returns 0.
				throw new Exception();
			}
			
			// For example, "CaptureImage" loads com.renvelin.rocket.camera.CaptureImage. The
			// class must have a public no-arg constructor and be a PendingOperation, or the catch
			// returns 0.
			PendingOperation po = (PendingOperation)Class.forName("com.renvelin.rocket." + jsPackageName + "." + pn).newInstance();
			// Listed before setup, so if a setter throws the object stays listed while 0 is
			// returned.
			mVector.add(po);
			po.setManager(this);
			po.setArgument(arg);
			po.setWebView(getWebView());
			po.setContext(getContext());
			po.setInterval(ms);
			operation_id = po.getId();

		} catch (Exception e) {
			Log.e(LOGTAG, "createPendingOperationImpl() e : " + e.toString());
		}

		return operation_id;
	}

	private boolean cancelOperation(long operationId) {
		PendingOperation funBack = getPendingOperation(operationId);
		if (null == funBack) {
			return false;
		}
		return funBack.cancelOperation();
	}

	private String getJsName(String packageName) {
		
		return (String)mMap.get(packageName);
	}

	/**
	 * Only names listed here can be created; the value is the sub-package name.
	 */
	private void init() {
		mMap = new HashMap();

		mMap.put("GetCurrentAcceleration", "accelerometer");
		mMap.put("GetCurrentOrientation", "orientation");

		// CameraManager
		mMap.put("GetCameras", "camera");

		// Camera
		mMap.put("CaptureImage", "camera");

		mMap.put("StartVideoCapture", "camera");

		mMap.put("CreatePreviewNode", "camera");
		mMap.put("StopVideoCapture", "camera");

		// DeviceStatus

		mMap.put("GetPropertyValue", "devicestatus");

		mMap.put("FileSystemManagerResolve", "filesystem");
		mMap.put("FileListFiles", "filesystem");
		mMap.put("FileOpenStream", "filesystem");
		mMap.put("FileReadAsText", "filesystem");
		mMap.put("FileCopyTo", "filesystem");
		mMap.put("FileMoveTo", "filesystem");
		mMap.put("FileDeleteDirectory", "filesystem");
		mMap.put("FileDeleteFile", "filesystem");
		mMap.put("GetCurrentPosition", "geolocation");
	}

	/**
	 * 取消指定 ID 的事件
	 * 
	 * @param nMode
	 *            未使用
	 * @param operationId
	 *            事件 ID
	 */
	public void UnsubscribeOperation(int nMode, long operationId) {
		// Unknown ids are ignored; nMode is not read.
		PendingOperation po = getPendingOperation(operationId);
		if (null != po) {
			po.cancelOperation();
		}
	}

	/**
	 * 取消指定 ID 的事件
	 */
	public boolean cancleOperation(long operationId) {
		boolean bRet = false;
		try {
			// Exceptions from the operation's cancel are logged and reported as false.
			bRet = cancelOperation(operationId);
		} catch (Exception e) {
			Log.e(LOGTAG, e.toString());
			bRet = false;
		}
		return bRet;
	}

	/**
	 * 创建一个PendingOperation(待处理事件)
	 * 
	 * @param pn
	 *            事件类名
	 * @param ms
	 *            间隔
	 * @param arg
	 *            参数
	 * @return 事件 ID，失败时为 0
	 */
	public long createPendingOperation(String pn, long ms, String arg) {
		long lId = 0;
		try {
			lId = addOperation(pn, ms, arg);
		} catch (Exception e) {
			lId = 0;
			Log.e(LOGTAG, "createPendingOperation() Exception e : "
					+ e.toString());
		}
		return lId;
	}

	/**
	 * Gets the PendingOperation object based on ID.
	 * 
	 * @param id
	 *            The operation ID.
	 * @return The PendingOperation that is being performed.
	 */
	public PendingOperation getPendingOperation(long id) {
		// Linear scan that skips null entries; with duplicate ids the first match wins.
		synchronized (mVector) {
		int nSize = mVector.size();
		int i = 0;
		PendingOperation po = null;
		for (; i < nSize; i++) {
			po = (PendingOperation) mVector.get(i);
			if (null != po && po.getId() == id) {
				break;
			}
		}
		// po still holds the last entry examined, so the index decides whether anything matched.
		return i < nSize ? po : null;
		}
	}

	void removeOperation(PendingOperation po) {
		if (null == po) {
			return;
		}
		// Removed first, so a failing callJSDummyFunc still leaves the id unknown.
		mVector.remove(po);
		try{
			po.callJSDummyFunc();
		} catch (Exception e) {
			Log.e(LOGTAG, e.toString());
		}
	}
}
