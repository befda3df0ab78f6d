/*
 * A HorizontalScrollView with both fading edges turned off that neither intercepts nor handles
 * touch events. It moves only when code scrolls it.
 */
package com.welnelio.elocal.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 禁掉边缘渐变效果和触摸滚动.
 * 
 */
public class MyHorizontalScrollView extends HorizontalScrollView {
	public MyHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initFadingEdges(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFadingEdges(context);
	}

	public MyHorizontalScrollView(Context context) {
		super(context);
		initFadingEdges(context);
	}
	
	void initFadingEdges(Context context) {
		setHorizontalFadingEdgeEnabled(false);
		setVerticalFadingEdgeEnabled(false);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false lets the children receive every touch.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false leaves touches that reach this view unhandled, so they go back to its
		// parents.
		return false;
	}
}
