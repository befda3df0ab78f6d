package com.welnelio.elocal;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;

import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.MapView;
import com.veltebex.mapapi.Overlay;

/**
 * The place picker's marker: shows the origin or the picked point; a tap on the map picks that
 * point and tells the handler (message MSG_PICKED with the GeoPoint).
 */
public class StationPointOverlay extends Overlay {
	public static final int MSG_PICKED = 13;

	private final Handler handler;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GeoPoint point;

	public StationPointOverlay(Activity activity, Handler handler) {
		this.handler = handler;
		paint.setColor(Color.rgb(229, 57, 53));
	}

	public void showOriginPoint(GeoPoint point, MapView mapView) {
		this.point = point;
		mapView.invalidate();
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		showOriginPoint(p, mapView);
		handler.obtainMessage(MSG_PICKED, p).sendToTarget();
		return true;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (point != null && !shadow) {
			Point at = mapView.getProjection().toPixels(point, new Point());
			canvas.drawCircle(at.x, at.y, 10, paint);
		}
	}
}
