/*
 * Looks up MotionEvent.getX(int) and getY(int) reflectively when the class loads, then reads
 * per-pointer coordinates from one shared static MotionEvent. setMotionEvent must be called before
 * mGetX or mGetY, because both invoke against that static event. Since the event field is static,
 * every instance reads whichever event was set last. Any lookup or invocation failure is logged
 * and turns into 0.0f rather than an exception.
 */
package com.veltebex.lingtumap.util;

import android.util.Log;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings("rawtypes")
public class ReflectForVersionUtil {
	public static MotionEvent mMotionEvent = null;
	/**
	 * ACTION_MASK isolates the action code from getAction(), so 0x0105 & 0xff gives 5, which is
	 * ACTION_POINTER_DOWN.
	 */
	public static final int ACTION_MASK = 0x000000ff;
	public static final int ACTION_POINTER_DOWN = 5;
	public static final int ACTION_POINTER_UP = 6;

	public static Method mMotionEvent_getX;
	public static Method mMotionEvent_getY;

	static {
		// If the lookup fails, both Method fields stay null and the getters fall back to 0.0f.
		loadMethods();
	}

	/**
	 * The static event is the receiver, so a null event makes invoke throw NullPointerException,
	 * which mGetX catches.
	 */
	private static Float invokeGetX(int n)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		return (Float) mMotionEvent_getX.invoke(mMotionEvent, n);
	}

	private static Float invokeGetY(int n)
			throws IllegalArgumentException, IllegalAccessException,
			InvocationTargetException {
		return (Float) mMotionEvent_getY.invoke(mMotionEvent, n);
	}

	private static void loadMethods() {
		try {
			Class mMotionEvents = MotionEvent.class;
			mMotionEvent_getX = mMotionEvents.getMethod("getX",
					new Class[] { int.class });
			mMotionEvent_getY = mMotionEvents.getMethod("getY",
					new Class[] { int.class });
		} catch (NoSuchMethodException e) {
			Log.w("Reflect", "YOUR SDK VERSION NO SUCH METHOD");
		}
	}

	/**
	 * Invokes getX twice, once to test for null and once to return. An out-of-range pointer index
	 * or an unset event is caught, logged and returned as 0.0f.
	 */
	public Float mGetX(int n) {
		if (mMotionEvent_getX != null) {
			try {
				if (invokeGetX(n) != null) {
					return invokeGetX(n);
				}
			} catch (Exception e) {
				Log.w("Reflect", "mGetX failed!");
			}
		} else {
			Log.w("Reflect", "YOUR SDK VERSION NO NOT SUPPORTED");
		}

		return (float) 0.0;
	}

	/**
	 * Same flow as mGetX, applied to getY.
	 */
	public Float mGetY(int n) {
		if (mMotionEvent_getY != null) {
			try {
				if (invokeGetY(n) != null) {
					return invokeGetY(n);
				}
			} catch (Exception e) {
				Log.w("Reflect", "mGetX failed!");
			}
		} else {
			Log.w("Reflect", "YOUR SDK VERSION NO NOT SUPPORTED");
		}

		return (float) 0.0;
	}

	/**
	 * Writes the static field, so the event is shared by all instances.
	 */
	public void setMotionEvent(MotionEvent event) {
		ReflectForVersionUtil.mMotionEvent = event;
	}
}
