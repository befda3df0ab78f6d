/*
 * A RelativeLayout that hosts a drag of grid items started inside its ScrollLayout. It shows a
 * translucent bitmap of the dragged item in a floating window that follows the finger. It asks the
 * ScrollLayout to switch pages when the finger nears a screen edge, and it feeds each move to the
 * current DragGridView. A deletable item released over the delete area (app_delete_rl) is moved to
 * its page's end and removed; any other release settles it in the grid, and then the items of
 * every page are reported. onLayout must have run before a drag, because it finds the delete area
 * and the ScrollLayout and measures the offsets.
 */
package com.welnelio.elocal.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welnelio.elocal.VeltebexHandmapActivity;
import com.welnelio.elocal.R;
import com.renvelin.ads.csdata.AdsLogger;

public class MyLinearLayout extends RelativeLayout {

	private ImageView dragImage = null;
	private ViewGroup dragSource = null;
	/**
	 * Raw screen coordinates of the last touch down. startDrag turns them into the touch point's
	 * offset inside the dragged item, so the image keeps that point under the finger.
	 */
	private int touchDownX;
	private int touchDownY;
	/**
	 * Visible frame height minus this layout's height, set in onLayout.
	 */
	private int bottomOffset;
	/**
	 * Top of the window's visible frame in screen coordinates, set in onLayout.
	 */
	private int topOffset;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams dragParams = null;
	private boolean dragging = false;
	private View delView;
	private boolean overDelView = false;
	private ScrollLayout scrollLayout;
	private DelViewCoverListener delViewListener = null;
	private OnItemsChangedListener changedListener = null;
	private OnDragStartListener dragListener = null;
	private Rect delViewBounds;
	/**
	 * Reused storage. After onLayout it holds the delete area's global rectangle, and
	 * delViewBounds refers to this same Rect.
	 */
	Rect visibleFrame = new Rect();

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLinearLayout(Context context) {
		super(context);
	}

	/**
	 * Removes the floating image if there is one. The delete area is hidden even when there is no
	 * image.
	 */
	private void removeDragImage() {
		if(dragImage != null) {
			windowManager.removeView(dragImage);
			dragImage = null;
		}
		this.getDelView().setVisibility(View.GONE);
	}

	private void moveDragImage(int x, int y) {
		if(dragImage != null) {
			// The image's top-left is the touch point minus the offset of the touch inside the
			// item. bottomOffset is added vertically.
			dragParams.x = x - touchDownX;
			dragParams.y = y - touchDownY + bottomOffset;
			windowManager.updateViewLayout(dragImage, dragParams);
		}
	}

	private void showDragImage(Bitmap bitmap, int x, int y) {
		// Any earlier image is removed first, so at most one floating image exists. LEFT|TOP
		// gravity makes x and y offsets from the window's top-left corner.
		removeDragImage();
		dragParams = new WindowManager.LayoutParams();
		dragParams.height = dragParams.width = LayoutParams.WRAP_CONTENT;
		dragParams.gravity = Gravity.LEFT | Gravity.TOP;
		dragParams.format = PixelFormat.TRANSPARENT;
		dragParams.x = x - touchDownX;
		dragParams.y = y - touchDownY - topOffset;
		dragParams.alpha = 0.8f;
		ImageView view = new ImageView(getContext());
		view.setImageBitmap(bitmap);
		windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(view, dragParams);
		dragImage = view;
	}
	
	private boolean hasNextScreenItems() {
		// There is no next page after the last one. A next page holding a single item that cannot
		// move is also treated as having nothing to drag into.
		if(scrollLayout.getCurScreen() >= scrollLayout.getChildCount() - 1) {
			return false;
		}
		DragGridView next = (DragGridView)scrollLayout.getChildAt(scrollLayout.getCurScreen() + 1);
		DragGridAdapter adapter = (DragGridAdapter)next.getAdapter();
		return !(adapter.getCount() == 1 && adapter.getDraggableItem(0).isMovable() == false);
	}

	private boolean isOverDelView(int x, int y) {
		// Which edge is tested depends on where the delete area sits. Above the ScrollLayout, the
		// finger must be above its bottom. Otherwise, y plus touchDownY and bottomOffset must pass
		// its top.
		if(delView.getTop() < scrollLayout.getTop()) {
			return y + bottomOffset < delViewBounds.bottom;
		}
		return y + touchDownY + bottomOffset > delViewBounds.top;
	}

	private DraggableItem dropItem() {
		int x = dragParams.x;
		// The image's window position is taken before the image is removed, and topOffset is added
		// back to y. finishDragAt then animates the real item from that point into its slot.
		int y = dragParams.y + topOffset;
		AdsLogger.debug("X Y", x + "," + y);
		removeDragImage();
		DraggableItem draggedItem = scrollLayout.getCurrGridView().finishDragAt(x, y);
		// After the drop, every page's items go to the changed listener, if one is set.
		scrollLayout.collectItems(changedListener);
		return draggedItem;
	}
		
	public void startDrag(ViewGroup dragSource, MotionEvent ev, DraggableItem item) {
		dragging = true;
		Rect gridRect = new Rect();
		dragSource.getGlobalVisibleRect(gridRect);
		// This relies on touchDownX and touchDownY still holding the raw down point from
		// onInterceptTouchEvent. For example, a down at (300, 500) on an item whose global
		// rectangle starts at (260, 450) gives an offset of (40, 50).
		touchDownX -= gridRect.left;
		touchDownY -= gridRect.top;
		this.dragSource = dragSource;
		// Destroying the cache before enabling it makes the drawing cache a fresh snapshot.
		// createBitmap copies it, so the image survives later cache changes.
		dragSource.destroyDrawingCache();
		dragSource.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(dragSource.getDrawingCache());
		showDragImage(bitmap, (int)ev.getRawX(), (int)ev.getRawY());
		// INVISIBLE hides the real item but keeps its slot in the grid while the image floats.
		dragSource.setVisibility(View.INVISIBLE);
		if (dragListener != null) {
			dragListener.onDragStart(this.dragSource, dragImage, delView, item);
		}
	}

	public View getDelView() {
		return delView;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the activity's type popup is showing, a touch only dismisses it and is kept from
		// the children.
		if (VeltebexHandmapActivity.poiTypePopup.isShowing()) {
			VeltebexHandmapActivity.poiTypePopup.dismiss();
			return true;
		}
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchDownX = (int)ev.getRawX();
			touchDownY = (int)ev.getRawY();
		}
		boolean isIntercept = true;
		// During a drag every event is intercepted, so onTouchEvent receives the moves. An up or
		// cancel seen here ends the drag and refreshes the current grid.
		if(dragging) {
			if(ev.getAction() == MotionEvent.ACTION_CANCEL 
					|| ev.getAction() == MotionEvent.ACTION_UP) {
				removeDragImage();
				scrollLayout.getCurrGridView().refreshAdapter();
				dragging = false;
			}
		} else {
			isIntercept = super.onInterceptTouchEvent(ev);
		}
		return isIntercept;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
        // These values are set only on a layout that changed, so delView and scrollLayout stay
        // null until the first one.
        if (changed) {
            delView = findViewById(R.id.app_delete_rl);
            
            getWindowVisibleDisplayFrame(visibleFrame);
            // Example: a visible frame 1800 px high around a layout 1700 px high gives a
            // bottomOffset of 100.
            bottomOffset = visibleFrame.height() - getHeight();
            topOffset = visibleFrame.top;
            
            delView.getGlobalVisibleRect(visibleFrame);
            delViewBounds = visibleFrame;
            
            scrollLayout = (ScrollLayout)findViewById(R.id.scrolllay);
        }
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(dragging) {
			int action = ev.getAction();
			int x = (int)ev.getX();
			int y = (int)ev.getY();
			switch(action) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// On release the delete area always loses its covered look. Without a listener it
				// goes back to white.
				if (delViewListener != null) {
					delViewListener.onUncovered(delView);
				} else {
					delView.setBackgroundColor(getResources().getColor(android.R.color.white));
				}
	            // A deletable item over the delete area is shifted to the page end, where
	            // ScrollLayout's MoveToLastListener removes it. An item that is not deletable is
	            // dropped like any other.
	            if(overDelView && ((DraggableItem)dragSource.getTag()).isDeletable()) {
	            	removeDragImage();
	            	scrollLayout.moveDragToEnd(changedListener);
	        		if (delViewListener != null) {
	        			delViewListener.onItemDeleted((DraggableItem)dragSource.getTag());
	        		}
	            	} else {
	            		dropItem();
	            	}
	            overDelView = false;
	            dragging = false;
	            break;
			case MotionEvent.ACTION_MOVE:
				// onCovered and onUncovered fire only when the over-or-not state flips, not on
				// every move.
				if (overDelView != isOverDelView(x, y)) {
					overDelView = !overDelView;
					if (overDelView) {
						if (delViewListener != null) {
							delViewListener.onCovered(delView);
						} else {
							delView.setBackgroundColor(getResources().getColor(android.R.color.black));
						}
					} else {
						if (delViewListener != null) {
							delViewListener.onUncovered(delView);
						} else {
							delView.setBackgroundColor(getResources().getColor(android.R.color.white));
						}
					}
	            }
	            if (overDelView) {
	                moveDragImage(x, y);
	            }
	            else {
	            	// A 50 px strip at each screen edge switches pages. Left goes only to an
	            	// existing previous page; right goes only when hasNextScreenItems allows it.
	            	// ScrollLayout also blocks repeat switches for 2 seconds.
	            	if(x < 50 && scrollLayout.getCurScreen() > 0) {
	                	scrollLayout.dragToScreen(scrollLayout.getCurScreen() - 1);
	                }
	                else if(x > ScreenInfo.screenWidth - 50 && hasNextScreenItems()) {
	                	scrollLayout.dragToScreen(scrollLayout.getCurScreen() + 1);
	                }
	                moveDragImage(x, y);
	            	// y is made relative to the ScrollLayout's top before the grid maps the point
	            	// to a slot.
	            	scrollLayout.getCurrGridView().moveDragTo(x, y - scrollLayout.getTop());            	
	            }
			// ACTION_MOVE falls through to here, which only breaks.
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	public void setOnChangedListener(OnItemsChangedListener l) {
		this.changedListener = l;
	}

	public void setOnDelViewCoverListener(DelViewCoverListener listener) {
		delViewListener = listener;
	}

	public void setOnDragListener(OnDragStartListener listener) {
		dragListener = listener;
	}

	public interface OnDragStartListener {
		void onDragStart(ViewGroup dragSource, ImageView dragImage, View delView, DraggableItem item);
	}

	/** Gives the delete area its look while a dragged item covers it, and is told of a deleted item. */
	public interface DelViewCoverListener {
		void onCovered(View delView);

		void onUncovered(View delView);

		void onItemDeleted(DraggableItem item);
	}

	static class ScreenInfo {
		/**
		 * Read once, when the class first initializes, from the system display metrics.
		 */
		static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
