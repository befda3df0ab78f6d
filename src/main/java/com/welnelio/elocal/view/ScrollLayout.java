package com.welnelio.elocal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Scroller;

/**
 * Horizontal pager of full-width screens, used for the ad banner. Each child is one screen as wide
 * as this view, laid side by side, and the scroll x of screen n is n times the width. A horizontal
 * swipe drags the screens and then snaps to the next, previous or nearest one; snapToScreen
 * scrolls there in code. The listener hears of every change of the current screen.
 * <p>
 * Once a swipe is recognised as horizontal the parents (such as a vertical ScrollView) are asked
 * not to take the gesture, and the children no longer get it, so a tap on a child still clicks it
 * but a swipe does not.
 */
public class ScrollLayout extends ViewGroup {

	/**
	 * Told the index of the new current screen whenever it changes.
	 */
	public interface OnScreenChangeListener {
		public void onScreenChange(int currentIndex);
	}

	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	/** Fling speed, in dips per second, that turns a short swipe into a page change. */
	private static final int SNAP_VELOCITY = 600;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;

	private int mCurScreen;
	private int mTouchState = TOUCH_STATE_REST;
	private int mTouchSlop;
	private int mSnapVelocity;
	private float mLastMotionX;
	private float mDownX;
	private float mDownY;

	private OnScreenChangeListener mOnScreenChangeListener;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new Scroller(context);
		mCurScreen = 0;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mSnapVelocity = (int) (SNAP_VELOCITY
				* context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		mOnScreenChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Every child is exactly one screen wide; its height follows its own layout params.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.EXACTLY);
		int maxChildHeight = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = child.getLayoutParams();
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
					getPaddingTop() + getPaddingBottom(),
					lp != null ? lp.height : LayoutParams.WRAP_CONTENT);
			child.measure(childWidthSpec, childHeightSpec);
			maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
		}

		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = maxChildHeight + getPaddingTop() + getPaddingBottom();
			height = Math.max(height, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		int childLeft = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				child.layout(childLeft, getPaddingTop(), childLeft + width,
						getPaddingTop() + child.getMeasuredHeight());
				childLeft += width;
			}
		}
		// Children may have been removed or the width changed: keep a valid current screen in view.
		int last = Math.max(0, getChildCount() - 1);
		if (mCurScreen > last) {
			mCurScreen = last;
		}
		if (mScroller.isFinished() && mTouchState != TOUCH_STATE_SCROLLING) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	/**
	 * Removing the screens (to add new ones) starts again at the first screen.
	 */
	@Override
	public void removeAllViews() {
		super.removeAllViews();
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		mCurScreen = 0;
		scrollTo(0, 0);
	}

	/**
	 * Scrolls to the screen whose left edge is nearest.
	 */
	private void snapToDestination() {
		final int screenWidth = getWidth();
		if (screenWidth <= 0) {
			return;
		}
		final int destScreen = (getScrollX() + screenWidth / 2) / screenWidth;
		snapToScreen(destScreen);
	}

	/**
	 * Scrolls smoothly to the given screen, clamped to the children there are, and tells the
	 * listener the resulting index (even when it is the current one, so that a caller's own index
	 * is corrected after a clamp). Nothing happens without children.
	 */
	public void snapToScreen(int whichScreen) {
		if (getChildCount() == 0) {
			return;
		}
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mCurScreen = whichScreen;
		final int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			// The duration grows with the distance: twice the distance in ms, at most a second.
			mScroller.startScroll(getScrollX(), 0, delta, 0,
					Math.min(Math.abs(delta) * 2, 1000));
			invalidate();
		}
		if (mOnScreenChangeListener != null) {
			mOnScreenChangeListener.onScreenChange(mCurScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_MOVE
				&& mTouchState != TOUCH_STATE_REST) {
			return true;
		}

		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mDownX = x;
			mDownY = y;
			// A touch during a scroll catches the page where it is.
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST
					: TOUCH_STATE_SCROLLING;
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				disallowParentIntercept();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartScroll(x, y);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			mTouchState = TOUCH_STATE_REST;
			break;
		default:
			break;
		}
		return mTouchState != TOUCH_STATE_REST;
	}

	/**
	 * A move more horizontal than vertical and beyond the touch slop starts dragging the screens.
	 */
	private void checkStartScroll(float x, float y) {
		final int xDiff = (int) Math.abs(x - mDownX);
		final int yDiff = (int) Math.abs(y - mDownY);
		if (xDiff > mTouchSlop && xDiff > yDiff) {
			mTouchState = TOUCH_STATE_SCROLLING;
			mLastMotionX = x;
			disallowParentIntercept();
		}
	}

	private void disallowParentIntercept() {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		final float x = event.getX();
		final float y = event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			mDownX = x;
			mDownY = y;
			break;

		case MotionEvent.ACTION_MOVE:
			if (mTouchState != TOUCH_STATE_SCROLLING) {
				// The down reached this view itself (no child took it): decide here.
				checkStartScroll(x, y);
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				// No dragging past the first or the last screen.
				final int maxScrollX = Math.max(0, (getChildCount() - 1)
						* getWidth());
				final int newScrollX = Math.max(0,
						Math.min(getScrollX() + deltaX, maxScrollX));
				scrollTo(newScrollX, 0);
			}
			break;

		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				final VelocityTracker velocityTracker = mVelocityTracker;
				velocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) velocityTracker.getXVelocity();

				if (velocityX > mSnapVelocity && mCurScreen > 0) {
					// Fling to the right: the previous screen.
					snapToScreen(mCurScreen - 1);
				} else if (velocityX < -mSnapVelocity
						&& mCurScreen < getChildCount() - 1) {
					// Fling to the left: the next screen.
					snapToScreen(mCurScreen + 1);
				} else {
					snapToDestination();
				}
			}
			releaseVelocityTracker();
			mTouchState = TOUCH_STATE_REST;
			break;

		case MotionEvent.ACTION_CANCEL:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				snapToDestination();
			}
			releaseVelocityTracker();
			mTouchState = TOUCH_STATE_REST;
			break;
		default:
			break;
		}
		return true;
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
