package com.renvelin.rocket;

import android.os.Handler;

/**
 * Holds the result of a javascript call and wakes up the thread waiting on the handler
 * once a result has been set.
 */
public class JsResult {
    /*
     * String result.
     */
    private String mString;
    
    /*
     * Object result.
     */
    private Object mObj;
    
    /*
     * Boolean result.
     */
    private boolean mbool;
    
    /*
     * Long result.
     */
    private long mlong;
    
    /**
     * The handler serves only as the monitor object. Every setter notifies on it, so the waiting
     * thread must wait() on this same handler.
     */
    private Handler mHandler;

    public JsResult(Handler handler) {
        
       mHandler = handler;
    }
    
    /**
     * Set the boolean result and wake up the waiting thread.
     * @param   boolResult
     */
    public void setResult(boolean boolResult) {
        // Each setter writes only its own field. The other results keep their defaults (false, 0
        // or null) or any earlier value.
        mbool = boolResult;
        wakeUp();
    }
    
    /**
     * Set the object result and wake up the waiting thread.
     * @param   objResult
     */
    public void setResult(Object objResult) {
        mObj = objResult;
        wakeUp();
    }
    
    /**
     * Set the long result and wake up the waiting thread.
     * @param   longResult
     */
    public void setResult(long longResult) {
        mlong = longResult;
        wakeUp();
    }
    /**
     * Set the string result and wake up the waiting thread.
     * @param   result  String
     */
    public void setResult(String result) {
        mString = result;
        wakeUp();
    }
    /*
     * @return boolean the boolean result
     */
    public final boolean getBoolResult() {
        return mbool;
    }
    
    /*
     * @return long the long result
     */
    public final long getLongResult() {
        return mlong;
    }
    
    /*
     * @return Object the object result
     */
    public final Object getObjResult() {
        return mObj;
    }
    /*
     * @return String the string result
     */
    public final String getStringResult() {
        return mString;
    }

    /*
     * Wake up the thread waiting on the handler
     */
    protected final void wakeUp() {
        // notify() needs the monitor held, otherwise it throws IllegalMonitorStateException. It
        // wakes only one thread waiting on the handler.
        synchronized (mHandler) {
            mHandler.notify();
        }
    }
}
