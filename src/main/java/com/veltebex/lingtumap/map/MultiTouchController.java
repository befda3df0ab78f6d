package com.veltebex.lingtumap.map;

import android.view.MotionEvent;

/**
 * Pinch detection: while two or more fingers are down, the object under them is scaled by the
 * ratio of the fingers' spread to the spread at the start of the pinch.
 */
public class MultiTouchController {

	private final MultiTouchObjectCanvas canvas;
	private final PointInfo point = new PointInfo();
	private final PositionAndScale startPosAndScale = new PositionAndScale();
	private final PositionAndScale posAndScale = new PositionAndScale();
	private Object selected = null;
	private boolean pinching = false;
	private float startSpan;

	public MultiTouchController(MultiTouchObjectCanvas canvas, boolean handleSingleTouchEvents) {
		this.canvas = canvas;
	}

	/**
	 * True for the events of a pinch, up to the one that lifts its second-last finger.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		boolean down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL
				&& !(action == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2);
		if (event.getPointerCount() < 2 || !down) {
			if (!pinching) {
				return false;
			}
			pinching = false;
			canvas.selectObject(null, point);
			selected = null;
			return true;
		}
		point.set(event);
		if (!pinching) {
			pinching = true;
			startSpan = point.span;
			selected = canvas.getDraggableObjectAtPoint(point);
			canvas.getPositionAndScale(selected, startPosAndScale);
			canvas.selectObject(selected, point);
		} else if (startSpan > 0) {
			posAndScale.set(0, 0, true, startPosAndScale.getScale() * point.span / startSpan, false, 0, 0, false, 0);
			canvas.setPositionAndScale(selected, posAndScale, point);
		}
		return true;
	}

	public interface MultiTouchObjectCanvas<T> {

		public T getDraggableObjectAtPoint(PointInfo touchPoint);

		public void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

		public boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

		public void selectObject(T obj, PointInfo touchPoint);
	}

	/**
	 * Distance between the first two fingers.
	 */
	public static class PointInfo {
		float span;

		void set(MotionEvent event) {
			float dx = event.getX(1) - event.getX(0);
			float dy = event.getY(1) - event.getY(0);
			span = (float) Math.sqrt(dx * dx + dy * dy);
		}
	}

	/**
	 * Only the scale is kept; the map takes no offset, separate x/y scale or angle.
	 */
	public static class PositionAndScale {
		private float scale = 1;

		public float getScale() {
			return scale;
		}

		public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY, float scaleX,
				float scaleY, boolean updateAngle, float angle) {
			if (updateScale) {
				this.scale = scale;
			}
		}
	}
}
