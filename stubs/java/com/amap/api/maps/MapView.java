// Stand-in for the AMap SDK class com.amap.api.maps.MapView, written for this project.
// It does only what the project's callers need: a plain FrameLayout, usable from XML layouts, that
// owns one AMap, draws a plain background with each marker as a small dot, shows the info window
// view of the marker that has one open, pans the camera when dragged and reports taps on markers
// and on the map. The activity lifecycle calls only save and restore the camera.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.List;

public class MapView extends FrameLayout {

	private static final String STATE_KEY = "com.amap.api.maps.MapView.camera";
	private static final double MAX_LATITUDE = 85.05112878;

	private final AMap map;
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private View infoWindow;

	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private boolean dragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		map = new AMap(this);
		setWillNotDraw(false);
		setClickable(true);
		dotPaint.setColor(0xFF2F7BE5);
		edgePaint.setColor(0xFFFFFFFF);
	}

	public AMap getMap() {
		return map;
	}

	/** Restores the camera kept by onSaveInstanceState, if any. */
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}
		double[] c = savedInstanceState.getDoubleArray(STATE_KEY);
		if (c != null && c.length == 5) {
			map.setCamera(new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4]));
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
		if (outState == null) {
			return;
		}
		CameraPosition p = map.getCameraPosition();
		outState.putDoubleArray(STATE_KEY,
				new double[] { p.target.latitude, p.target.longitude, p.zoom, p.tilt, p.bearing });
	}

	public void onDestroy() {
		showInfoWindow(null);
	}

	// Web Mercator: longitude and latitude to 0..1 across the world, and back.

	static double worldX(double longitude) {
		return (longitude + 180) / 360;
	}

	static double worldY(double latitude) {
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
		double s = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	static double longitudeOf(double x) {
		return x * 360 - 180;
	}

	static double latitudeOf(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
	}

	/** Pixels across the whole world at zoom 0. */
	double tileSize() {
		return 256 * getResources().getDisplayMetrics().density;
	}

	private double worldPixels() {
		return tileSize() * Math.pow(2, map.getCameraPosition().zoom);
	}

	/** The point of the view where the given position is drawn. */
	private float[] toScreen(LatLng p) {
		LatLng centre = map.getCameraPosition().target;
		double size = worldPixels();
		float x = (float) ((worldX(p.longitude) - worldX(centre.longitude)) * size + getWidth() / 2.0);
		float y = (float) ((worldY(p.latitude) - worldY(centre.latitude)) * size + getHeight() / 2.0);
		return new float[] { x, y };
	}

	/** The position drawn at the given point of the view. */
	private LatLng fromScreen(float x, float y) {
		LatLng centre = map.getCameraPosition().target;
		double size = worldPixels();
		double wx = worldX(centre.longitude) + (x - getWidth() / 2.0) / size;
		double wy = worldY(centre.latitude) + (y - getHeight() / 2.0) / size;
		return new LatLng(latitudeOf(wy), longitudeOf(wx));
	}

	private float dotRadius() {
		return 6 * getResources().getDisplayMetrics().density;
	}

	/** Redraws and places the info window again; safe from any thread. */
	void refresh() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			requestLayout();
			invalidate();
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
					invalidate();
				}
			});
		}
	}

	/** Shows the given view as the open info window, or none for null. */
	void showInfoWindow(View window) {
		if (infoWindow != null) {
			removeView(infoWindow);
		}
		infoWindow = window;
		if (window != null) {
			if (window.getParent() instanceof ViewGroup) {
				((ViewGroup) window.getParent()).removeView(window);
			}
			addView(window, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		Marker m = map.infoWindowMarker();
		if (infoWindow != null && m != null && m.getPosition() != null) {
			float[] p = toScreen(m.getPosition());
			int w = infoWindow.getMeasuredWidth();
			int h = infoWindow.getMeasuredHeight();
			int l = (int) p[0] - w / 2;
			int t = (int) (p[1] - dotRadius()) - h;
			infoWindow.layout(l, t, l + w, t + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		float r = dotRadius();
		List<Marker> markers = map.markers();
		for (int i = 0; i < markers.size(); i++) {
			LatLng pos = markers.get(i).getPosition();
			if (pos == null) {
				continue;
			}
			float[] p = toScreen(pos);
			canvas.drawCircle(p[0], p[1], r + r / 3, edgePaint);
			canvas.drawCircle(p[0], p[1], r, dotPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			dragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging) {
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
					dragging = true;
					ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
				}
			}
			if (dragging) {
				// The centre moves against the finger so the map follows it.
				LatLng target = fromScreen(getWidth() / 2f - (event.getX() - lastX),
						getHeight() / 2f - (event.getY() - lastY));
				lastX = event.getX();
				lastY = event.getY();
				CameraPosition c = map.getCameraPosition();
				map.cameraDragged(new CameraPosition(target, c.zoom, c.tilt, c.bearing), false);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				map.cameraDragged(null, true);
			} else {
				tap(event.getX(), event.getY());
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				map.cameraDragged(null, true);
			}
			return true;
		default:
			return true;
		}
	}

	/** The top-most marker near the tap gets it; otherwise the map does. */
	private void tap(float x, float y) {
		float reach = dotRadius() * 3;
		List<Marker> markers = map.markers();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker m = markers.get(i);
			if (m.getPosition() == null) {
				continue;
			}
			float[] p = toScreen(m.getPosition());
			float dx = p[0] - x;
			float dy = p[1] - y;
			if (dx * dx + dy * dy <= reach * reach) {
				map.markerTapped(m);
				return;
			}
		}
		map.mapTapped(fromScreen(x, y));
	}
}
