/*
 * Keeps the last position and heading set from outside and draws them as an orange dot with a
 * 24-pixel stroke. The canvas is rotated about the dot by the heading plus the map's own rotation,
 * so the stroke still follows the heading on a rotated map. save and restore keep this rotation
 * out of overlays drawn later.
 */
package com.welnelio.elocal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.MapView;
import com.veltebex.mapapi.Overlay;

/**
 * 车辆位置：圆点，带一条指向车头方向的线（航向为千分之一度）
 */
class PointOverlay extends Overlay {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GeoPoint position;
	private int heading;

	PointOverlay(Context context) {
		paint.setColor(Color.rgb(0xE6, 0x51, 0x00));
		paint.setStrokeWidth(4);
	}

	void setPosition(GeoPoint position, int heading) {
		this.position = position;
		this.heading = heading;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point p = mapView.getProjection().toPixels(position, new Point());
		canvas.save();
		// The heading is in thousandths of a degree: 90000 gives 90°, which turns the upward
		// stroke clockwise to point right.
		canvas.rotate(heading / 1000f + mapView.mRotate, p.x, p.y);
		canvas.drawLine(p.x, p.y, p.x, p.y - 24, paint);
		canvas.drawCircle(p.x, p.y, 10, paint);
		canvas.restore();
	}
}
