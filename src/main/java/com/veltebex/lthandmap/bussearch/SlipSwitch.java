/*
 * Draws an on/off switch from three bitmaps, and the size of the view follows the on background.
 * setSwitchImages must run before anything is drawn or measured to size. A finished tap flips the
 * state, redraws the switch and then tells the listener the new state. setSwitchState changes the
 * state without calling the listener.
 */
package com.veltebex.lthandmap.bussearch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn from images: the background for each state and a slider that sits at the
 * right when on and at the left when off. A tap flips it and tells the listener.
 */
public class SlipSwitch extends View {

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}

	private Bitmap onBackground, offBackground, slider;
	/**
	 * A new switch starts in the on state until setSwitchState says otherwise.
	 */
	private boolean switchOn = true;
	private OnSwitchListener onSwitchListener;
	private final Paint paint = new Paint();

	public SlipSwitch(Context context) {
		super(context);
	}

	public SlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwitchImages(int onBackgroundId, int offBackgroundId, int sliderId) {
		onBackground = BitmapFactory.decodeResource(getResources(), onBackgroundId);
		offBackground = BitmapFactory.decodeResource(getResources(), offBackgroundId);
		slider = BitmapFactory.decodeResource(getResources(), sliderId);
		// The measured size depends on the bitmaps, so layout runs again and not only the drawing.
		requestLayout();
		invalidate();
	}

	public void setSwitchState(boolean on) {
		switchOn = on;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Before any images are set, the view measures like a plain View.
		if (onBackground == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// The view takes the on background's size, and the off background is assumed to match
			// it.
			setMeasuredDimension(onBackground.getWidth(), onBackground.getHeight());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until setSwitchImages has run.
		if (onBackground == null) {
			return;
		}
		canvas.drawBitmap(switchOn ? onBackground : offBackground, 0, 0, paint);
		// Example: a background 100 wide and a slider 40 wide put the slider at x 60 when on and
		// at x 0 when off.
		float left = switchOn ? onBackground.getWidth() - slider.getWidth() : 0;
		canvas.drawBitmap(slider, left, 0, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the lift of the finger flips the switch, so one tap flips it once.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The state changes first, so the listener receives the new value.
			setSwitchState(!switchOn);
			if (onSwitchListener != null) {
				onSwitchListener.onSwitched(switchOn);
			}
		}
		// The down event must also be consumed, or the view never receives the following up.
		return true;
	}
}
