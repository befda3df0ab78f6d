/*
 * Draws a red cross centred on the map view on every draw call, with no geographic position, so it
 * stays at the screen centre while the map pans.
 */
package com.welnelio.elocal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.veltebex.mapapi.MapView;
import com.veltebex.mapapi.Overlay;

/**
 * 选点状态：地图中心的十字
 */
class CursorOverlay extends Overlay {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	CursorOverlay(Context context) {
		paint.setColor(Color.RED);
		paint.setStrokeWidth(3);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Integer division: a view 481 px wide gives a centre x of 240.
		int x = mapView.getWidth() / 2, y = mapView.getHeight() / 2;
		// Each arm reaches 20 px from the centre, so both lines are 40 px long and 3 px thick.
		canvas.drawLine(x - 20, y, x + 20, y, paint);
		canvas.drawLine(x, y - 20, x, y + 20, paint);
	}
}
