/*
 * Base for work that runs on its own thread and reports back to a web view by loading a
 * javascript: URL. The URL calls the subclass's named function with a JSON object. Callers set the
 * manager, context, view and arguments, then start the thread, for instance through setInterval.
 * run() invokes operate() and then removes the operation from its manager. Reply keys accumulate
 * in one JSONObject across callbacks, so earlier keys reappear in later calls unless the object is
 * replaced.
 */
package com.renvelin.rocket;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public abstract class PendingOperation extends Thread implements RocketError {

	/** 日志输出用TAG */
	private static final String LOGTAG = "PendingOperation";

	/** 回调用dummy函数的前缀标识定义 */
	private static final String JS_HEADER = "javascript:";

	/** LBS Web Service 上下文 */
	private Context mContext;

	/** LBS Web Service 管理器 */
	private PendingOperationManager mManager;

	/** 状态变化时通知到Browser的View */
	private RocketView mWebView;

	/** 执行结果 */
	protected int mErrorCode;

	/**
	 * suspendThread only sets this flag and does not wait; resumeThread clears it and notifies a
	 * thread waiting on this object's monitor.
	 */
	protected boolean mIsSuspended = false;

	protected boolean isCancled = false;

	/**
	 * Set only by setReturned; cancelOperation refuses to cancel until it is true.
	 */
	private boolean mIsReturned = false;

	private JSONObject mArguments;

	/**
	 * Reply object, created on first use and then reused; callJSDummyFunc(String, JSONObject)
	 * replaces it wholesale.
	 */
	private JSONObject mJsonArgument;
	
	private long mIntervalTime = 0;

	abstract protected void operate();

	public void run() {
		try {
			operate();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Deregistration happens whether operate() returns normally or throws.
			if (mManager != null)
				mManager.removeOperation(this);
		}
	}

	public void resumeThread() {
		synchronized (this) {
			mIsSuspended = false;
			this.notify();
		}
	}
	
	protected void suspendThread() {
		mIsSuspended = true;
	}

	/**
	 * Malformed JSON is only logged and leaves mArguments unchanged, null if never set, so
	 * getArgumentValue then returns null.
	 */
	void setArgument(String json) {
		try {
			mArguments = new JSONObject(json);
		} catch (Exception e) {
			Log.w(LOGTAG, "setArguments() e : " + e.toString());
		}
	}
	
	/**
	 * Starts the thread at once, so this can be called at most once per instance, because
	 * Thread.start throws on a second call.
	 */
	void setInterval(long millis){
		mIntervalTime = millis;
		start();
	}

	protected JSONObject getArgument() {
		return mArguments;
	}

	void callJSDummyFunc() {
	}

	/**
	 * Does nothing without a view. Otherwise it adds the thread id and optional callback to the
	 * reply and loads, e.g., javascript:fn({"id":12,"callback":"cb"}), where fn is
	 * getJSDummyFuncName().
	 */
	protected void callJSDummyFunc(String callbackName) {
		if (mWebView != null) {
			setReturnArgument("id", this.getId());
			if (callbackName != null) {
				setReturnArgument("callback", callbackName);
			}
			StringBuffer cmdBuf = new StringBuffer();
			cmdBuf.append(JS_HEADER).append(getJSDummyFuncName()).append('(')
					.append(mJsonArgument.toString()).append(')');
			mWebView.loadUrl(cmdBuf.toString());
		}
	}

	protected void callJSDummyFunc(String key, String value) {
		callJSDummyFunc(null, key, value);
	}

	protected void callJSDummyFunc(String callbackName, JSONObject obj) {
		mJsonArgument = obj;
		callJSDummyFunc(callbackName);
	}

	protected void callJSDummyFunc(String callbackName, String key, String value) {
		setReturnArgument(key, value);
		callJSDummyFunc(callbackName);
	}

	protected void callJSDummyFunc(String[] keys, String[] values) {
		callJSDummyFunc(null, keys, values);
	}

	protected void callJSDummyFunc(String callbackName, String[] keys,
			String[] values) {
		setReturnArguments(keys, values);
		callJSDummyFunc(callbackName);
	}

	protected String[] getArgumentKeys() {
		return null;
	}

	protected String[] getArgumentValues() {
		return null;
	}

	/**
	 * Returns null when arguments are unset, the key is missing, or getString fails; the error is
	 * logged, not thrown.
	 */
	protected String getArgumentValue(String key) {
		String value = null;
		try {
			value = mArguments.getString(key);
		} catch (Exception e) {
			Log.e(LOGTAG, e.toString());
		}
		return value;
	}
	
	protected int getArgumentValueLength() {
	   return (mArguments == null) ? 0 : mArguments.length();
	}

	protected void setReturnArgument(String key, Object value) {
		if (mJsonArgument == null) {
			mJsonArgument = new JSONObject();
		}
		try {
			mJsonArgument.put(key, value);
		} catch (Exception e) {
			Log.e(LOGTAG, e.toString());
		}
	}

	/**
	 * Null arrays or arrays of different lengths are ignored entirely. Each value is cast to
	 * String, so a non-String value is logged and only that key is skipped.
	 */
	protected void setReturnArguments(String[] keys, Object[] values) {
		if (keys == null || values == null || keys.length != values.length) {
			return;
		}

		if (mJsonArgument == null) {
			mJsonArgument = new JSONObject();
		}

		int len = keys.length;
		for (int i = 0; i < len; i++) {
			try {
				mJsonArgument.put(keys[i], (String) values[i]);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(LOGTAG, e.toString());
			}
		}
	}

	protected abstract String getJSDummyFuncName();

	public void setReturnCode(int ec) {
		mErrorCode = ec;
	}

	protected void setReturned() {
		mIsReturned = true;
	}

	void setManager(PendingOperationManager mgr) {
		this.mManager = mgr;
	}

	void setContext(Context ctx) {
		this.mContext = ctx;
	}

	void setWebView(RocketView view) {
		this.mWebView = view;
	}

	protected RocketView getWebView() {
		return mWebView;
	}

	protected boolean isCancled() {
		return isCancled;
	}

	protected Context getContext() {
		return mContext;
	}

	protected PendingOperationManager getManager() {
		return mManager;
	}
	
	/**
	 * 
	 * @return boolean 是否成功取消
	 */
	boolean cancelOperation(){
		// Succeeds only once, and only after setReturned. It merely sets the flag; stopping is
		// left to code that checks isCancled().
		if (!isCancled() && mIsReturned)
			isCancled = true;
		else
			return false;
		return true;
	}
}
