/*
 * A map view that recognises a long press and then starts a look-up of the pressed point.
 * onTouchEvent records the press time and position, drops the gesture when a second finger appears
 * or the finger leaves a 50-pixel box, and on release interrupts running look-ups and resets
 * pending messages and overlay presses before deciding on a long press. A long press starts
 * LookupThread and sends a placeholder item to the handler given by setHandler, which must be set
 * before touches arrive.
 */
package com.welnelio.elocal;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.Geocoder;
import com.veltebex.mapapi.MapView;
import com.veltebex.mapapi.Overlay;
import com.veltebex.mapapi.PoiItem;
import com.veltebex.onlinenav.sc.ScModule;

import java.util.List;

public class MyMapView extends MapView {
	private int longPressDelay = 500; // 长按延时
	private float downX, downY; // 手指按下时的坐标
	private float boundsLeft, boundsRight, boundsTop, boundsBottom;
	private long downTime = 0; // 手指按下的时间
	private float touchSlopX = 50; // 容忍的触摸偏移
	private float touchSlopY = 50; // 容忍的触摸偏移
	private boolean longPressEnabled = true; // 是否允许长按
	private Thread lookupThread;
	Handler handler; // 相应Handler
	Context context; // 屏幕上下文
	private ScModule navModule = ScModule.getSingleton();
	Geocoder geocoder;
	/**
	 * Public lock that handleLongPress holds while replacing geocoder and lookupThread.
	 */
	public Object lock = new Object();

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * This constructor stores context, and handleLongPress reads it.
	 */
	public MyMapView(Context context, String appKey) {
		super(context, appKey);
		this.context = context;
	}

	void handleLongPress(MotionEvent event) {
		synchronized (lock) {
			geocoder = new Geocoder();
			// The press's screen pixels converted to a map point through the current projection.
			GeoPoint gp = getProjection().fromPixels((int) event.getX(),
					(int) event.getY());
			lookupThread = new LookupThread(this, gp);
			lookupThread.start();
			// The placeholder carries the loading text and is sent as message 3501 right after the
			// thread starts.
			PoiItem poi = new PoiItem(null, gp, context
					.getString(R.string.loading_overlay_loading_address), null);
			Message msg = new Message();
			msg.obj = poi;
			msg.what = 3501;
			handler.sendMessage(msg);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = event.getEventTime();
			downX = event.getX();
			downY = event.getY();
		} else if (action == MotionEvent.ACTION_MOVE) {
			if (event.getPointerCount() > 1) {
				// A downTime of 0 can never match the event's down time, so the release of this
				// gesture is ignored entirely.
				downTime = 0;
			} else {
				float x = event.getX();
				float y = event.getY();
				boundsLeft = downX - touchSlopX;
				boundsRight = downX + touchSlopX;
				boundsTop = downY - touchSlopY;
				boundsBottom = downY + touchSlopY;
				if (x < boundsLeft || x > boundsRight || y < boundsTop
						|| y > boundsBottom) {
					downTime = 0;
				}
			}
		}

		else if (action == MotionEvent.ACTION_UP) {
			long longPressTime = event.getEventTime() - event.getDownTime();
			// Only the release of an intact single-finger gesture gets here; any such release,
			// short or long, interrupts the previous look-up and the shared sync thread, removes
			// pending 3501 and 3502 messages, sends 3505 and resets the overlays.
			if (downTime == event.getDownTime()) {
				if (lookupThread != null) {
					lookupThread.interrupt();
					lookupThread = null;
				}
				if (VeltebexHandmapActivity.syncThread != null) {
					VeltebexHandmapActivity.syncThread.interrupt();
					VeltebexHandmapActivity.syncThread = null;
				}
				handler.removeMessages(3501);
				handler.removeMessages(3502);
				handler.sendEmptyMessage(3505);
				List<Overlay> overlays = getOverlays();
				for (Overlay overlay : overlays) {
					if (overlay instanceof CancelableOverlay) {
						((CancelableOverlay) overlay).cancel();
					} else if (overlay instanceof PressableOverlay) {
						((PressableOverlay) overlay).clearPress();
					}
				}

				// Example: down at 1000 ms and up at 1600 ms gives 600 > 500, a long press;
				// exactly 500 ms is not one. The release point must also be strictly inside the
				// 50-pixel box, long presses enabled, and neither real nor simulated navigation
				// running.
				if (longPressTime > longPressDelay) {
					float x = event.getX();
					float y = event.getY();
					boundsLeft = downX - touchSlopX;
					boundsRight = downX + touchSlopX;
					boundsTop = downY - touchSlopY;
					boundsBottom = downY + touchSlopY;
					if (x > boundsLeft && x < boundsRight && y > boundsTop
							&& y < boundsBottom && longPressEnabled
							&& !(navModule.isInRealNav())
							&& !(navModule.isInSimNav())) {

						handleLongPress(event);
					}
				}
			}
		}
		// The event always reaches MapView as well, so panning and zooming still work.
		return super.onTouchEvent(event);
	}

	public void setEnableLongPress(boolean enabled) {
		longPressEnabled = enabled;
	}

	public void setHandler(Handler mainHandler) {
		handler = mainHandler;
	}
}
