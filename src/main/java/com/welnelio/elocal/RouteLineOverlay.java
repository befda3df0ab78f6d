/*
 * Draws every polyline of ScRouteDrawLines in blue on each draw call, reading the line count again
 * each time so changed lines show on the next redraw. RouteSelectPopup shares linePaint and
 * drawLine. linePaint builds a 6-pixel stroke with round joins in the given colour. drawLine
 * projects each point to pixels and joins the points into one path.
 */
package com.welnelio.elocal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.MapView;
import com.veltebex.mapapi.Overlay;
import com.veltebex.onlinenav.sc.ScRouteDrawLines;

import java.util.List;

/**
 * 导航中的路线：ScModule 给出的各段折线
 */
class RouteLineOverlay extends Overlay {

	private final ScRouteDrawLines lines;
	private final Paint paint = linePaint(Color.rgb(0x1E, 0x88, 0xE5));

	RouteLineOverlay(Context context, ScRouteDrawLines lines) {
		this.lines = lines;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (int i = 0; i < lines.getLineNum(); i++) {
			drawLine(canvas, mapView, lines.getRouteLineInfoAtIndex(i).drawPoints, paint);
		}
	}

	static Paint linePaint(int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setStrokeJoin(Paint.Join.ROUND);
		return paint;
	}

	/** 依次连起各点（GeoPoint） */
	static void drawLine(Canvas canvas, MapView mapView, List points, Paint paint) {
		Path path = new Path();
		Point p = new Point();
		// Every point is projected into the same Point object. The first point starts the path and
		// later points extend it, so an empty list draws an empty path.
		for (int i = 0; i < points.size(); i++) {
			// The list must hold only GeoPoints, since each element is cast.
			mapView.getProjection().toPixels((GeoPoint) points.get(i), p);
			if (i == 0) {
				path.moveTo(p.x, p.y);
			} else {
				path.lineTo(p.x, p.y);
			}
		}
		canvas.drawPath(path, paint);
	}
}
