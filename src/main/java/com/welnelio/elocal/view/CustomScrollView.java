package com.welnelio.elocal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * The home screen's vertical ScrollView. It takes a gesture from its children only when the finger
 * moves more vertically than horizontally, so the horizontal parts inside it (the ad banner, the
 * horizontally scrolled grids) keep their sideways swipes.
 */
public class CustomScrollView extends ScrollView {

	private float mDownX;
	private float mDownY;
	private int mTouchSlop;
	/** Set once a gesture has been judged horizontal; cleared at the next down. */
	private boolean mHorizontalGesture;

	public CustomScrollView(Context context) {
		super(context);
		init(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mHorizontalGesture = false;
			// ScrollView needs the down to track the gesture; it takes it only to stop a fling.
			return super.onInterceptTouchEvent(ev);
		case MotionEvent.ACTION_MOVE:
			if (mHorizontalGesture) {
				return false;
			}
			float xDiff = Math.abs(ev.getX() - mDownX);
			float yDiff = Math.abs(ev.getY() - mDownY);
			if (xDiff > mTouchSlop && xDiff > yDiff) {
				// A sideways swipe belongs to the child under the finger.
				mHorizontalGesture = true;
				return false;
			}
			return super.onInterceptTouchEvent(ev);
		default:
			return super.onInterceptTouchEvent(ev);
		}
	}
}
