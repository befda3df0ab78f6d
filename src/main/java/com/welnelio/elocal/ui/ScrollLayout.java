/*
 * A horizontal pager whose children are DragGridViews laid side by side at their measured widths.
 * A swipe scrolls it, and on release a Scroller animation snaps it to a page. A fling faster than
 * 600 px/s goes to the neighbouring page; a slower release goes to the page whose half lies under
 * the screen's middle. It also relays drags: DragGridView starts them here, the parent
 * MyLinearLayout shows them, items move between pages when a drag reaches an edge, and the items
 * of every page are gathered for an OnItemsChangedListener.
 */
package com.welnelio.elocal.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.renvelin.ads.csdata.AdsLogger;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class ScrollLayout extends ViewGroup {
	/**
	 * The item view of the current drag, kept for dragToScreen.
	 */
	private ViewGroup dragSource = null;
		
	private Context context;

	private Scroller scroller;

	private OnPageChangeListener pageListener;
	
	/**
	 * setLastEvent logs only a change of this value.
	 */
	public static String lastEvent = "";
	int currentScreen;
	private int startScreen = 0;

	public final int stateIdle = 0;
	public final int stateScrolling = 1;
	public final int stateTouch = 2;
	// touchstate
	public int touchState = 0;
	// touch event

	private float lastTouchX;

	private VelocityTracker velocityTracker;

	/**
	 * The smallest horizontal move that counts as a scroll rather than a tap.
	 */
	private int touchSlop;

	/**
	 * Measured in pixels per second, since the velocity is computed over 1000 ms units.
	 */
	private final int snapVelocity = 600;

	public ScrollLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// Only this constructor stores the context; the three-argument constructor alone leaves it
		// null.
		this.context = context;
	}

	public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		currentScreen = startScreen;
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public static void setLastEvent(String event) {
		if (!ScrollLayout.lastEvent.equals(event)) {
			ScrollLayout.lastEvent = event;
			AdsLogger.info("ScrollLayout", ScrollLayout.lastEvent);
		}
	}

	public void snapToNearestScreen()
    {
        //鲁莽的捕捉最近的可见屏幕
        final int screenWidth = getWidth();
        // Example: width 1080 and scrollX 1700 give (1700+540)/1080 = 2. More than half of page 2
        // is showing, so it snaps there.
        final int newScreen = (getScrollX()+(screenWidth/2))/screenWidth;
        snapToScreen(newScreen);
    }

	public void snapToScreen(int whichScreen) {
		// get the valid layout page
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		// When the page is already in place, nothing happens and the page listener is not called.
		if (getScrollX() != (whichScreen * getWidth())) {  
			currentScreen = whichScreen;
			final int delta = whichScreen * getWidth() - getScrollX();
			// The duration is 2 ms per pixel, so a full 1080 px page takes 2160 ms.
			scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
			((DragGridAdapter)((DragGridView)getChildAt(currentScreen)).getAdapter()).notifyDataSetChanged();
			if(pageListener != null) {
				pageListener.onPageChanged(currentScreen);
			}
			// The invalidation leads to computeScroll calls, which advance the animation.
			invalidate();
		}
	}

	public void startDrag(ViewGroup dragSource, MotionEvent ev, DraggableItem item) {
		// The source is remembered here because dragToScreen passes it to the other page's grid.
		this.dragSource = dragSource;
		((MyLinearLayout)getParent()).startDrag(dragSource, ev, item);
	}

	public void moveDragToEnd(OnItemsChangedListener listener) {
		DragGridView curr = (DragGridView)getChildAt(currentScreen);
		// Shifts the held item to the page's last slot. When the shift ends, MoveToLastListener
		// removes that last item.
		curr.shiftItemsTo(curr.getAdapter().getCount() - 1, new MoveToLastListener(this, listener));
	}


	/**
	 * Becomes false for 2 seconds after a drag switches page, so a finger held at the edge does
	 * not flip through pages.
	 */
	boolean switchEnabled = true;
	public void dragToScreen(int whichScreen) {
		if (switchEnabled) {
			DragGridView from = (DragGridView)getChildAt(currentScreen);
			DragGridView to = (DragGridView)getChildAt(whichScreen);
			// Moving forward, the result of the next page's beginDragFromStart is appended to the
			// current page. Moving back, the result of the previous page's beginDragFromEnd goes
			// to removeItem.
			if (whichScreen > currentScreen) {
				from.addItem(to.beginDragFromStart(dragSource));
			} else {
				from.removeItem(to.beginDragFromEnd(dragSource));
			}
			snapToScreen(whichScreen);
			switchEnabled = false;
			((new Timer())).schedule(new ResetSwitchTask(this), 2000);
		}
	}

	public void collectItems(OnItemsChangedListener listener) {
		// Nothing is reported without a listener. The list holds one item list per page, in page
		// order.
		if(listener != null) {
			LinkedList items = new LinkedList();
			for(int i = 0; i < this.getChildCount(); i++) {
				items.add(((DragGridAdapter)((DragGridView)getChildAt(i)).getAdapter()).getItems());
			}
			listener.onItemsChanged(items);
		}
	}

	@Override
	public void computeScroll() {
		// While the Scroller is still running, each frame moves to its current position and asks
		// for another frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());                 
			postInvalidate();
		}
	}

	public int getCurScreen() {
		return currentScreen;
	}

	public DragGridView getCurrGridView() {
		return (DragGridView)getChildAt(currentScreen);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		final int action = ev.getAction();
		// Once a scroll is under way, moves are taken at once without further checks.
		if ((action == MotionEvent.ACTION_MOVE) && (touchState == stateScrolling)) {
			return true;
		}

		final float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastTouchX = x;
			// A down while a snap animation still runs counts as scrolling, so the grids do not
			// get it.
			touchState = scroller.isFinished() ? stateIdle : stateScrolling;
			break;
		case MotionEvent.ACTION_MOVE:
			final int xDiff = (int) Math.abs(lastTouchX - x);
			if (xDiff > touchSlop) {
				touchState = stateScrolling;
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			touchState = stateIdle;
			break;
		default:
			break;
		}
		// Intercepting whenever the state is not idle passes the rest of a scroll to onTouchEvent.
		return touchState != stateIdle;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed left to right from 0 with no padding. GONE children take no space.
		int childLeft = 0;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft+childWidth, child
                        .getMeasuredHeight());
                childLeft += childWidth;
            }
        }
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Keeps the current page in view after measuring. For example, page 2 with width 1080
		// scrolls to x 2160.
		scrollTo(currentScreen * width, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		final int action = event.getAction();
		final int x = (int) event.getX();
		final int y = (int) event.getY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished())
				scroller.abortAnimation(); // 立即中断滚屏
			lastTouchX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchState == stateScrolling) {  
				// scroll to page
				final int deltaX = (int) (lastTouchX - x);
				lastTouchX = x;
				scrollBy(deltaX, 0);
			}
			break;

		case MotionEvent.ACTION_UP:
			if (touchState == stateScrolling) {
				ScrollLayout.setLastEvent("ScrollLayout_onTouchEvent_Action_UP");
				final VelocityTracker velocityTracker = this.velocityTracker;
				velocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) velocityTracker.getXVelocity();
				// determine which page to snap to, and snap to it
				if ((velocityX > snapVelocity) && (currentScreen > 0)) {
					AdsLogger.info("ScrollLayout", "snap left");
					snapToScreen(currentScreen - 1);
				} else if ((velocityX < -snapVelocity)
						&& (currentScreen < getChildCount() - 1)) {
					AdsLogger.info("ScrollLayout", "snap right");
					snapToScreen(currentScreen + 1);
				} else {
					snapToNearestScreen();
				}

				// recycle velocity tracker
				if (this.velocityTracker != null) {
					this.velocityTracker.recycle();
					this.velocityTracker = null;
				}

				touchState = stateIdle;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = stateIdle;
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}

	public void setPageListener(OnPageChangeListener listener) {
		pageListener = listener;
	}

	/**
	 * Jumps straight to the clamped page, with no animation and no page listener call.
	 */
	public void setToScreen(int whichScreen) {                        
		currentScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(currentScreen * getWidth(), 0);
	}

	public interface OnPageChangeListener {
		void onPageChanged(int page);
	}

	/** After a deleted item has moved to the page's end, it leaves the page and the pages are reported. */
	static class MoveToLastListener implements DragGridView.OnMoveEndListener {
		private final ScrollLayout layout;
		private final OnItemsChangedListener listener;

		MoveToLastListener(ScrollLayout layout, OnItemsChangedListener listener) {
			this.layout = layout;
			this.listener = listener;
		}

		@Override
		public void onMoveEnd() {
			DragGridAdapter adapter = (DragGridAdapter) layout.getCurrGridView().getAdapter();
			// After the shift, the deleted item sits in the last slot, so removing the last entry
			// drops it.
			adapter.getItems().remove(adapter.getCount() - 1);
			adapter.refresh();
			layout.collectItems(listener);
		}
	}

	static class ResetSwitchTask extends TimerTask {
		private final ScrollLayout layout;

		ResetSwitchTask(ScrollLayout layout) {
			this.layout = layout;
		}

		@Override
		public void run() {
			layout.switchEnabled = true;
		}
	}
}
