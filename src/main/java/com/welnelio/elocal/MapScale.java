/*
 * Draws a distance scale bar near the bottom right of its own view for the map shown by the host
 * activity. The map is found in draw by calling a getMapView method on the view's context through
 * reflection, retried on every draw until one is returned and then kept. drawScale reads the map's
 * current scale level, picks a round distance and label for it, and turns the distance into a bar
 * length in pixels with the value getEachPelsNTUM returns for that level.
 */
package com.welnelio.elocal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.veltebex.lingtumap.map.GridMapNamingDirectory;
import com.veltebex.mapapi.MapView;

public class MapScale extends View {

	private int scaleLevel = 7;
	private MapView mapView;

	private int viewWidth = 200;
	private int viewHeight = 40;

	private int viewLeft = 0;
	private int viewTop = 0;
	private int viewRight = 0;
	private int viewBottom = 0;

	private int paddingLeft = 0;
	private int paddingTop = 0;
	private int paddingRight = 0;
	private int paddingBottom = 0;

	private Paint linePaint;
	private Paint textPaint;

	/**
	 * Scales the line width so the bar is 2 dp thick; the text size of 20 set below is in pixels
	 * and is not scaled.
	 */
	final float density = getResources().getDisplayMetrics().density;

	public MapScale(Context context) {
		this(context, null);
	}

	public MapScale(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapScale(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		linePaint = new Paint(Paint.DITHER_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		linePaint.setStrokeWidth(2 * density);
		linePaint.setColor(Color.BLACK);
		linePaint.setAntiAlias(true);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTypeface(Typeface.MONOSPACE);
		textPaint.setTextSize(20);
		textPaint.setAntiAlias(true);
	}

	private MapView findMapView() {
		MapView currentMapView = null;
		Context context = getContext();
		Object object;
		try {
			// Any failure, such as a context without a public getMapView, is swallowed and leaves
			// the result null.
			object = context.getClass().getMethod("getMapView")
					.invoke(context);
			if (object != null && object instanceof MapView) {
				currentMapView = (MapView) object;
			}
		} catch (Exception e) {
		}

		return currentMapView;
	}

	private void drawScale(Canvas canvas) {
		if (mapView != null) {
			int text_w = 0;
			int text_h = 0;
			String text = "";
			float distance = 0;
			scaleLevel = mapView.state.mScale;
			float each = (float) GridMapNamingDirectory
					.getEachPelsNTUM(scaleLevel);

			// Levels 4 to 17 each map to a fixed distance in metres and a label; any other level
			// leaves distance 0 and an empty label, so a zero-length bar is drawn.
			switch (scaleLevel) {
			case 4:
				distance = 500000;
				text = "500km";
				break;
			case 5:
				distance = 250000;
				text = "250km";
				break;
			case 6:
				distance = 100000;
				text = "100km";
				break;
			case 7:
				distance = 50000;
				text = "50km";
				break;
			case 8:
				distance = 25000;
				text = "25km";
				break;
			case 9:
				distance = 10000;
				text = "10km";
				break;
			case 10:
				distance = 5000;
				text = "5km";
				break;
			case 11:
				distance = 3000;
				text = "3km";
				break;
			case 12:
				distance = 2000;
				text = "2km";
				break;
			case 13:
				distance = 1000;
				text = "1km";
				break;
			case 14:
				distance = 500;
				text = "500m";
				break;
			case 15:
				distance = 200;
				text = "200m";
				break;
			case 16:
				distance = 100;
				text = "100m";
				break;
			case 17:
				distance = 50;
				text = "50m";
				break;
			}

			Rect rect = new Rect();
			textPaint.getTextBounds(text, 0, text.length(), rect);
			text_w = rect.width();
			text_h = rect.height();
			// Bar length in pixels is the distance divided by the per-pixel value for the level;
			// if that value were 10 at level 13, 1000 / 10 gives a 100-pixel bar. The bar ends 10
			// pixels from the right edge, the label is centred over it with its baseline text_h
			// above the bottom, and the bar lies 10 pixels below that baseline.
			int length = (int) (distance / each);
			canvas.drawText(text, viewRight - length - 10 + (length / 2)
					- (text_w / 2), viewBottom - text_h, textPaint);

			canvas.drawLine(viewRight - length - 10, viewBottom - text_h + 10,
					viewRight - length - 10 + length, viewBottom - text_h + 10,
					linePaint);

			// Two end ticks reach 2 pixels above and below the bar.
			canvas.drawLine(viewRight - length - 10, viewBottom - text_h + 10
					- 2, viewRight - length - 10, viewBottom - text_h + 10 + 2,
					linePaint);
			canvas.drawLine(viewRight - length - 10 + length, viewBottom
					- text_h + 10 - 2, viewRight - length - 10 + length,
					viewBottom - text_h + 10 + 2, linePaint);

		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();

		viewLeft = this.getLeft();
		// draw resets viewRight and viewBottom to the view's own width and height, replacing the
		// parent coordinates onLayout stored, so the bar is placed in the view's local
		// coordinates.
		viewRight = this.getWidth();
		viewBottom = getHeight();
		viewTop = getTop();

		paddingLeft = this.getPaddingLeft();
		paddingRight = this.getPaddingRight();
		paddingTop = this.getPaddingTop();
		paddingBottom = this.getPaddingBottom();

		// Once a map is found it is kept and reflection is not repeated.
		if (mapView != null || (mapView = findMapView()) != null) {
			drawScale(canvas);
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		viewRight = right;
		viewLeft = left;
		viewTop = top;
		viewBottom = bottom;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
