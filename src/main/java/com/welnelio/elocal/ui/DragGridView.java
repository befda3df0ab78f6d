/*
 * A GridView whose items can be moved by dragging. A long press on a movable item starts the drag
 * and hands it to the parent ScrollLayout. As the finger moves, the items between the held slot
 * and the slot under it slide one cell per step with translate animations. Three indexes track the
 * drag: dragPosition is the slot where the held item started or last settled, shiftedPosition is
 * how far shifting has reached, and targetPosition is where shifting should stop. When the
 * animation of the last step ends, the DragGridAdapter is told the drop slot. The beginDragFrom
 * methods reset these indexes when a drag crosses over from another page.
 */
package com.welnelio.elocal.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renvelin.ads.csdata.AdsLogger;

public class DragGridView extends GridView {

	private int lockedPosition = -1;
	/**
	 * With 2 columns, integer division by this number gives a position's row. For example, 2/2 and
	 * 3/2 are both row 1.
	 */
	private int columnCount = 2;
	int shiftedPosition;
	int dragPosition;
	private int nextPosition;
	private int itemCount;
	int targetPosition;
	boolean dragging = false;
	/**
	 * Holds the toString of the step animation that reaches the target. MoveAnimationListener
	 * compares against it, so only that animation's end completes the move.
	 */
	String lastAnimationInfo;
	
	public DragGridView(Context context) {
		super(context);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Clears the dragging flag, then tells the adapter the settled slot and that the drop is over.
	 */
	final void endDrag() {
		dragging = false;
		DragGridAdapter adapter = (DragGridAdapter) this.getAdapter();
		adapter.setDropPosition(dragPosition);
		adapter.setDropping(false);
	}

	/**
	 * Slides a child from its own place by deltaX widths and deltaY heights of itself over 300 ms.
	 * Fill-after keeps it at the moved place once the animation ends.
	 */
	public Animation createMoveAnimation(float deltaX, float deltaY) {
		TranslateAnimation translateAn = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				deltaX, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, deltaY);
		translateAn.setFillAfter(true);
		translateAn.setDuration(300);
		return translateAn;
	}

	/**
	 * The reverse of createMoveAnimation: it starts the child at minus the given offset and ends
	 * at its own place, which undoes an earlier move animation.
	 */
	private Animation createReturnAnimation(float deltaX, float deltaY) {
		TranslateAnimation translateAn = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, -deltaX, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -deltaY,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAn.setFillAfter(true);
		translateAn.setDuration(300);
		return translateAn;
	}

	public Object beginDragFromStart(ViewGroup src) {
		dragging = true;
		DragGridAdapter adapter = (DragGridAdapter) this.getAdapter();
		// A drag arriving from another page begins at this page's first slot, so all three indexes
		// are set to 0 and nothing counts as shifted yet.
		targetPosition = 0;
		dragPosition = shiftedPosition = 0;
		Object item = adapter.swapFirst(src.getTag());
		dragging = false;
		return item;
	}

	public Object beginDragFromEnd(ViewGroup src) {
		dragging = true;
		DragGridAdapter adapter = (DragGridAdapter) this.getAdapter();
		// All three indexes are set to the last slot. With an empty adapter this gives -1.
		targetPosition = shiftedPosition = dragPosition = adapter.getCount() - 1;
		Object item = adapter.swapLast(src.getTag());
		dragging = false;
		return item;
	}

	public void refreshAdapter() {
		DragGridAdapter adapter = (DragGridAdapter) this.getAdapter();
		adapter.refresh();
	}

	public void moveDragTo(int x, int y) {
		// Moves are ignored while the dragging flag is set.
		if (!dragging) {
			int position = this.pointToPosition(x, y);
			// A point off every item (INVALID_POSITION) still reaches shiftItemsTo, which keeps
			// the earlier target. An item that is not movable blocks the shift.
			if (position == INVALID_POSITION
					|| ((DraggableItem) this.getAdapter().getItem(position))
							.isMovable()) {

				this.shiftItemsTo(position, null);
			}
		}
	}

	public void shiftItemsTo(int targetPostion,
			OnMoveEndListener listener) {
		// An invalid target, or one equal to the slot already reached, leaves targetPosition as it
		// was.
		if (targetPostion == INVALID_POSITION
				|| targetPostion == shiftedPosition) {
			if (lockedPosition != -1 && shiftedPosition == lockedPosition) {
				targetPosition = itemCount - 1;
			}
		} else {
			targetPosition = targetPostion;
		}
		// Steps continue from shiftedPosition, the slot reached by the previous shift.
		// The sign gives the direction and the size gives the number of single-cell steps. For
		// example, dragPosition 1 and target 4 gives three forward steps.
		int offset = targetPosition - shiftedPosition;
		if (shiftedPosition != dragPosition && shiftedPosition == targetPosition) {
			offset = 0;
		}

		// When there is nothing to shift, a shift still animating is completed and the listener
		// fires at once. Otherwise it goes to the step animations.
		if (offset == 0 && listener != null) {
			// The held item is taken as settled at the target before endDrag tells the adapter.
			dragPosition = targetPosition;
			endDrag();
			listener.onMoveEnd();
		}

		if (offset != 0) {
			float deltaX;
			float deltaY;
			DragGridAdapter adapter = (DragGridAdapter)this.getAdapter();
			int count = Math.abs(offset);
			for (int i = 0; i < count; i++) {
				if (offset > 0) {
					nextPosition = shiftedPosition + 1;
					// Forward step example with 2 columns. From 0 to 1 the row stays the same, so
					// the child at 1 moves one cell left (-1, 0). From 1 to 2 the row changes, so
					// the child at 2 moves up a row and right by columnCount-1 cells (1, -1).
					deltaX = shiftedPosition / columnCount == nextPosition / columnCount ? -1.0f
							: columnCount - 1;
					deltaY = shiftedPosition / columnCount == nextPosition / columnCount ? 0.0f
							: -1.0f;
				} else {
					// Backward step example: from 2 to 1 the rows differ, so the child at 1 moves
					// down a row and left by columnCount-1 cells (-1, 1). That lands it in slot 2.
					nextPosition = shiftedPosition - 1;
					deltaX = shiftedPosition / columnCount == nextPosition / columnCount ? 1.0f
							: -(columnCount - 1);
					deltaY = shiftedPosition / columnCount == nextPosition / columnCount ? 0.0f
							: 1.0f;
				}
				// The child at nextPosition slides into the slot that was just vacated, or a child
				// shifted earlier returns to its own slot.
				boolean back = offset > 0 ? shiftedPosition < dragPosition
						: shiftedPosition > dragPosition;
				// The adapter position is used as the child index. That matches only while the
				// grid's first visible item is position 0.
				ViewGroup view = (ViewGroup) this.getChildAt(back ? shiftedPosition : nextPosition);
				TranslateAnimation an = (TranslateAnimation) (back ? createReturnAnimation(
						deltaX, deltaY) : createMoveAnimation(deltaX, deltaY));
				view.startAnimation(an);
				shiftedPosition = nextPosition;
				if (shiftedPosition == targetPosition) {
					lastAnimationInfo = an.toString();
				}
				// Every step gets a listener, but only the step whose animation matches
				// lastAnimationInfo acts when it ends.
				an.setAnimationListener(new MoveAnimationListener(this, adapter, listener));
			}
		}
	}

	public void addItem(Object item) {
		DragGridAdapter adapter = (DragGridAdapter)getAdapter();
		// The item is appended and the adapter refreshed. ScrollLayout uses this when a drag moves
		// to the next page.
		adapter.appendItem(item);
		adapter.refresh();
	}
	
	public boolean handleTouchDown(MotionEvent ev) {
		// Each touch down installs a fresh long-press listener that holds this down event. A later
		// long press can then start the drag from where the touch began.
		this.setOnItemLongClickListener(new LongPressListener(this, ev));
		return super.onInterceptTouchEvent(ev);
	}

	public DraggableItem finishDragAt(final int x, final int y){
		DragGridAdapter adapter = (DragGridAdapter) getAdapter();
		// Marks the adapter as dropping. endDrag clears this mark once a shift finishes.
		adapter.setDropping(true);
		View dropped = getChildAt(dragPosition);
		dropped.setVisibility(View.VISIBLE);
		Rect rect = new Rect();
		dropped.getGlobalVisibleRect(rect);
		AdsLogger.info("L T", rect.left + "," + rect.top);
		// The start offset is the drop point minus the child's global top-left, so the child
		// appears at the drop point and slides back to its slot in 200 ms. For example, a drop at
		// (500, 900) onto a child at (400, 800) starts it 100 px right and 100 px down.
		TranslateAnimation an = new TranslateAnimation(Animation.ABSOLUTE,
				(float) (x - rect.left), Animation.RELATIVE_TO_SELF, 0,
				Animation.ABSOLUTE, (float) (y - rect.top),
				Animation.RELATIVE_TO_SELF, 0);
		an.setDuration(200);
		an.setFillAfter(false);
		dropped.startAnimation(an);
		// Returns the item at dragPosition, the slot the held item settled in.
		return adapter.getDraggableItem(dragPosition);
	}
	
	/**
	 * Passes the item to the adapter's insertItem. ScrollLayout calls this when a drag moves to
	 * the previous page.
	 */
	public void removeItem(Object item) {
		((DragGridAdapter)this.getAdapter()).insertItem(item);
	}
	
	public int[] getDrogViewLoaction(){
		int[] location = new int[2];
		// Gives the window coordinates of the child in the held slot.
		getChildAt(dragPosition).getLocationInWindow(location);
		return location;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Only ACTION_DOWN gets extra handling; every action still reaches GridView's own
			// interception.
			return handleTouchDown(ev);
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
	

	/** Told when the items have shifted to their new places. */
	public interface OnMoveEndListener {
		void onMoveEnd();
	}

	/** On the end of a shift's last step the held item takes the target slot. */
	static class MoveAnimationListener implements Animation.AnimationListener {
		private final DragGridView grid;
		private final OnMoveEndListener listener;

		MoveAnimationListener(DragGridView grid, DragGridAdapter adapter, OnMoveEndListener listener) {
			this.grid = grid;
			this.listener = listener;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// toString tells the step animations apart, so the ends of earlier steps do nothing.
			if (animation.toString().equals(grid.lastAnimationInfo)) {
				grid.dragPosition = grid.targetPosition;
				grid.endDrag();
				if (listener != null) {
					listener.onMoveEnd();
				}
			}
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** A long press on a movable item starts dragging it from the touch down that led to it. */
	static class LongPressListener implements OnItemLongClickListener {
		private final DragGridView grid;
		private final MotionEvent down;

		LongPressListener(DragGridView grid, MotionEvent down) {
			this.grid = grid;
			// The event is copied because the framework may reuse the original once dispatch is
			// over.
			this.down = MotionEvent.obtain(down);
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			DragGridAdapter adapter = (DragGridAdapter) grid.getAdapter();
			DraggableItem item = adapter.getDraggableItem(position);
			// Returning false for an item that cannot move leaves the long press unconsumed.
			if (!item.isMovable()) {
				return false;
			}
			adapter.refresh();
			adapter.setDropPosition(position);
			// All three indexes start at the pressed slot because nothing has shifted yet. The
			// parent ScrollLayout then passes the drag up to MyLinearLayout.
			grid.dragPosition = grid.shiftedPosition = grid.targetPosition = position;
			((ScrollLayout) grid.getParent()).startDrag((ViewGroup) view, down, item);
			return true;
		}
	}
}
