/*
 * Draws a vertical picker wheel of adapter strings with text layouts. buildItemsText joins the
 * items around currentItem into one StaticLayout, which is drawn shifted by scrollOffset.
 * valueLayout draws the current item when the wheel is not scrolling, and labelLayout draws the
 * label to its right. Touches go to a GestureDetector; programmatic scrolls start the Scroller and
 * send message 0 or 1 to scrollHandler. doScroll moves whole item heights from scrollOffset into
 * currentItem, and finishScrolling snaps to the nearest item. clearLayouts drops the layouts and
 * resets scrollOffset, and onDraw rebuilds them on the next frame.
 */
package com.welnelio.elocal.datetime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.welnelio.elocal.R;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class WheelView extends View {
	/**
	 * Entries are cast to OnWheelChangedListener in notifyChanged; scrollingListeners entries are
	 * cast to OnWheelScrollListener.
	 */
	private List changedListeners;
	private TextPaint itemPaint;
	private TextPaint labelPaint;

	private StaticLayout itemLayout;
	private StaticLayout labelLayout;
	private StaticLayout valueLayout;

	private String label;

	private GestureDetector gestureDetector;
	Handler scrollHandler;
	int lastScrollOffset;
	/**
	 * Pixel shift of the drawn strip from the resting position; doScroll keeps it below one item
	 * height while the current item can still change.
	 */
	int scrollOffset;
	private Drawable selectionDrawable;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;
	WheelAdapter adapter;
	int currentItem;
	boolean isScrolling;
	private int itemsWidth;
	private int labelsWidth;
	private int visibleItems;
	/**
	 * Zero until an item layout with more than two lines gives a line spacing, which getItemHeight
	 * then caches.
	 */
	private int itemHeight;
	boolean cyclic;
	private List scrollingListeners;
	Scroller scroller;
	private GestureDetector.SimpleOnGestureListener gestureListener;
	private final int minScroll;
	private final int maxScroll;

	/**
	 * Wraps out-of-range indexes only in cyclic mode: with 7 items, index -2 becomes 5 and 9
	 * becomes 2. Without cyclic mode it returns null, which leaves that line blank.
	 */
	private String getItemText(int index) {
		if (adapter == null || adapter.getItemsCount() == 0)
			return null;
		int count = adapter.getItemsCount();
		if ((index < 0 || index >= count) && !cyclic)
			return null;
		for (; index < 0; index += count)
			;
		index %= count;
		return adapter.getItem(index);
	}

	private String buildItemsText(boolean flag) {
		StringBuilder sb = new StringBuilder();
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) 
		{
			if (flag || i != currentItem) 
			{
				String itemStr = getItemText(i);
				if (itemStr != null) {
					sb.append(itemStr);
				}
			}
			if (i < currentItem + half) {
				sb.append("\n");
			}
		}

		return sb.toString();
	}

	/**
	 * For example, an item height of 40 with 5 visible items gives 200-23 = 177, unless the
	 * suggested minimum is larger.
	 */
	private int computeHeight(Layout l) {
		if (l == null)
			return 0;
		int height = getItemHeight() * visibleItems;
		height -= 8;
		height -= 15;
		return Math.max(height, getSuggestedMinimumHeight());
	}

	/**
	 * The item column is sized as the longest text length times the width of the digit "0". For
	 * example, a length of 2 and a "0" width of 14 give 28+10 = 38. The measure-spec modes
	 * compared here are EXACTLY (0x40000000) and AT_MOST (0x80000000).
	 */
	private int computeWidth(int widthSize, int mode) {
		initPaints();
		int width = getMaxTextLength();
		if (width > 0) {
			itemsWidth = (int) ((float) width * FloatMath
					.ceil(Layout.getDesiredWidth("0", itemPaint)));
		} else {
			itemsWidth = 0;
		}
		itemsWidth += 10;
		labelsWidth = 0;
		if (label != null && label.length() > 0)
			labelsWidth = (int) FloatMath.ceil(Layout.getDesiredWidth(label,
					labelPaint));
		// flag means the width is fixed, either because the spec is EXACTLY or because AT_MOST is
		// smaller than the wheel wants.
		boolean flag = mode == 0x40000000;
		if (!flag) {
			int maxWidth;
			// room for padding and the gap between items and label
			maxWidth = 20 + (itemsWidth + labelsWidth);
			if (labelsWidth > 0)
				maxWidth += 8;
			maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
			if (mode == 0x80000000 && widthSize < maxWidth)
				flag = true;
			else
				widthSize = maxWidth;
		}
		if (flag) {
			// The available width is split between items and label in proportion: items 38 and
			// label 30 in 100 pixels give items 38*100/68 = 55 and label 45.
			int available = widthSize - 8;
			available -= 20;
			if (available <= 0) {
				labelsWidth = this.itemsWidth = 0;
			}
			if (labelsWidth > 0) {
				itemsWidth = (int) ((double) itemsWidth * available
						/ (itemsWidth + labelsWidth));
				labelsWidth = available - itemsWidth;
			} else {
				itemsWidth = available + 8;
			}
		}
		if (itemsWidth > 0)
			buildLayouts(itemsWidth, labelsWidth);
		return widthSize;
	}

	private void drawItems(Canvas canvas) {
		canvas.save();

		int top = itemLayout.getLineTop(1);
		canvas.translate(0.0F, -top + scrollOffset);
		itemPaint.setColor(0xff000000);
		itemPaint.drawableState = getDrawableState();
		itemLayout.draw(canvas);
		canvas.restore();
	}

	private void drawLabel(Canvas canvas) {
		labelPaint.setColor(0xf0000000);
		labelPaint.drawableState = getDrawableState();
		Rect rect = new Rect();
		// The bounds of line visibleItems/2 of the unshifted layout fall where drawItems puts the
		// current item after its one-line shift, so the label and value line up with it.
		itemLayout.getLineBounds(visibleItems / 2, rect);
		if (labelLayout != null) {
			canvas.save();
			canvas.translate(itemLayout.getWidth() + 8, rect.top);
			labelLayout.draw(canvas);
			canvas.restore();
		}
		if (valueLayout != null) {
			canvas.save();
			// The value moves with scrollOffset, so it slides together with the rest of the strip.
			canvas.translate(0.0F, rect.top + scrollOffset);
			valueLayout.draw(canvas);
			canvas.restore();
		}
	}

	private void drawShadows(Canvas canvas) {
		// Each shadow covers one item's share of the height, top and bottom.
		topShadow.setBounds(0, 0, getWidth(), getHeight() / visibleItems);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - getHeight() / visibleItems,
				getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}

	static void scroll(WheelView view, int delta) {
		view.doScroll(delta);
	}

	// Moves the wheel by delta pixels and switches the current item when needed
	private void doScroll(int delta) {
		// For example, with an item height of 40, an offset of 0 plus delta 95 gives count 2, so
		// the item two places earlier becomes current and 95-80 = 15 pixels remain.
		scrollOffset += delta;
		int count = scrollOffset / getItemHeight();
		int pos = currentItem - count;
		if (cyclic && adapter.getItemsCount() > 0) {
			for (; pos < 0; pos += adapter.getItemsCount())
				;
			pos %= adapter.getItemsCount();
		} else if (isScrolling) {
			if (pos < 0) {
				count = currentItem;
				pos = 0;
			} else if (pos >= adapter.getItemsCount()) {
				count = currentItem - adapter.getItemsCount() + 1;
				pos = adapter.getItemsCount() - 1;
			}
		} else {
			// Here only the position is clamped and count is left unchanged, so the full count of
			// item heights is still subtracted from the offset.
			pos = Math.min(Math.max(pos, 0), adapter.getItemsCount() - 1);
		}
		// Saved because setCurrentItem2 calls clearLayouts, which resets scrollOffset to 0.
		int offset = scrollOffset;
		if (pos != currentItem) {
			setCurrentItem2(pos, false);
		} else {
			invalidate();
		}
		scrollOffset = offset - getItemHeight() * count;
		// For example, a view height of 200 and an offset of 450 become 50+200 = 250.
		if (scrollOffset > getHeight()) {
			scrollOffset = scrollOffset % getHeight() + getHeight();
		}
	}

	private void drawSelection(Canvas canvas) {
		int centerY = getHeight() / 2;
		int offset = getItemHeight() / 2;
		selectionDrawable.setBounds(0, centerY - offset, getWidth(), centerY
				+ offset);
		selectionDrawable.draw(canvas);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		// Long press is turned off, so holding a finger still does not end the gesture as a long
		// press.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	private void initPaints() {
		if (itemPaint == null) {
			// These are Paint flag bits: anti-alias (0x01) and fake bold (0x20); the label paint
			// also sets dither (0x04).
			itemPaint = new TextPaint(0x21);
			itemPaint.setTextSize(24F);
		}
		if (labelPaint == null) {
			labelPaint = new TextPaint(0x25);
			labelPaint.setTextSize(24F);
			labelPaint.setShadowLayer(0.1F, 0.0F, 0.1F, 0xffc0c0c0);
		}
		if (selectionDrawable == null)
			selectionDrawable = getContext().getResources().getDrawable(
					R.drawable.datatime_wheel_val);
		if (topShadow == null)
			topShadow = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, GRADIENT_COLORS);
		if (bottomShadow == null)
			bottomShadow = new GradientDrawable(
					GradientDrawable.Orientation.BOTTOM_TOP, GRADIENT_COLORS);
		setBackgroundResource(R.drawable.datatime_wheel_bg);
	}

	private int getMaxTextLength() {
		WheelAdapter wheeladapter = getAdapter();
		if (wheeladapter == null)
			return 0;
		int len = wheeladapter.getMaximumLength();
		if (len > 0)
			return len;
		String longestStr = null;
		// Scans items from visibleItems/2 before the current item up to visibleItems after it,
		// clamped to the adapter range, and returns the length of the longest text.
		for (int center = visibleItems / 2, i = Math.max(currentItem - center,
				0); i < Math.min(currentItem + visibleItems,
				wheeladapter.getItemsCount()); i++) {
			String text = wheeladapter.getItem(i);
			if (text != null
					&& (longestStr == null || longestStr.length() < text
							.length()))
				longestStr = text;
		}

		return longestStr != null ? longestStr.length() : 0;
	}

	/**
	 * Removes both message types so that only the one sent next is pending.
	 */
	final void cancelMessages() {
		scrollHandler.removeMessages(0);
		scrollHandler.removeMessages(1);
	}

	/**
	 * Snaps to the nearest item. With an item height of 40 and an offset of 25 when an earlier
	 * item exists, the offset becomes 25-41 = -16, and the Scroller runs 400 ms with message 1. An
	 * offset of 1 pixel or less stops the scroll at once.
	 */
	final void finishScrolling() {

		if (adapter == null) {
			return;
		}
		lastScrollOffset = 0;
		int offset = scrollOffset;
		int height = getItemHeight();
		boolean isScrolling;
		if (offset > 0) {
			isScrolling = currentItem > 0;
		} else {
			isScrolling = currentItem < adapter.getItemsCount() - 1;
		}
		if ((cyclic || isScrolling) && (float) Math.abs(offset) > (float) height / 2.0F)
			if (offset < 0)
				offset += height + 1;
			else
				offset -= height + 1;
		if (Math.abs(offset) > 1) {
			scroller.startScroll(0, 0, 0, offset, 400);
			setNextMessage(1);
		}else{
			stopScrolling();
		}
	}

	final int getItemHeight() {
		if (itemHeight != 0) {
			return itemHeight;
		}
		if (itemLayout != null && itemLayout.getLineCount() > 2) {
			itemHeight = itemLayout.getLineTop(2) - itemLayout.getLineTop(1);
			return itemHeight;
		} else {
			return getHeight() / visibleItems;
		}
	}

	/**
	 * Listeners hear about a start only once per scroll session; stopScrolling clears the flag.
	 */
	final void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			notifyScrollingStarted();
		}
	}

	final void setNextMessage(int message) {
		cancelMessages();
		scrollHandler.sendEmptyMessage(message);
	}

	protected void notifyScrollingStarted() {
		OnWheelScrollListener onwheelscrolllistener;
		for (Iterator iterator = scrollingListeners.iterator(); iterator
				.hasNext(); onwheelscrolllistener.onScrollingStarted(this))
			onwheelscrolllistener = (OnWheelScrollListener) iterator.next();

	}

	protected void notifyScrollingFinished() {
		OnWheelScrollListener onwheelscrolllistener;
		for (Iterator iterator = scrollingListeners.iterator(); iterator
				.hasNext(); onwheelscrolllistener.onScrollingFinished(this))
			onwheelscrolllistener = (OnWheelScrollListener) iterator.next();

	}

	/**
	 * An existing layout is widened if it fits within the requested width; otherwise it is
	 * rebuilt. The item text includes the current line only while scrolling, because valueLayout
	 * is dropped then. Right alignment is used when there is a label, so the text sits next to it.
	 */
	private void buildLayouts(int widthItems, int widthLabel) {

		if (itemLayout != null && itemLayout.getWidth() <= widthItems) {
			itemLayout.increaseWidthTo(widthItems);
		} else {
			itemLayout = new StaticLayout(buildItemsText(isScrolling), itemPaint, widthItems, widthLabel > 0 ? android.text.Layout.Alignment.ALIGN_OPPOSITE: android.text.Layout.Alignment.ALIGN_CENTER, 1.0F, 15F, false);
		}
		if ((isScrolling) || (valueLayout != null && valueLayout.getWidth() <= widthItems)) {
			if(isScrolling){
				valueLayout = null;
			}else
			{
				valueLayout.increaseWidthTo(widthItems);
			}
		} else {
			String s = getAdapter() != null ? getAdapter().getItem(currentItem) : null;
			if (s == null)
				s = "";
			valueLayout = new StaticLayout(s, labelPaint, widthItems, widthLabel > 0 ? android.text.Layout.Alignment.ALIGN_OPPOSITE : android.text.Layout.Alignment.ALIGN_CENTER, 1.0F, 15F, false);
		}
		if (widthLabel > 0) {
			if (labelLayout != null && labelLayout.getWidth() <= widthLabel) {
				labelLayout.increaseWidthTo(widthLabel);
			} else {
				labelLayout = new StaticLayout(label, labelPaint, widthLabel, Layout.Alignment.ALIGN_NORMAL, 1.0F, 15F, false);
			}
		}
	}

	protected void notifyChanged(int oldItem, int newItem) {
		OnWheelChangedListener onwheelchangedlistener;
		for (Iterator iterator = changedListeners.iterator(); iterator
				.hasNext(); onwheelchangedlistener
				.onChanged(this, oldItem, newItem))
			onwheelchangedlistener = (OnWheelChangedListener) iterator.next();
	}

	/**
	 * Dark and opaque at the edge, fading to transparent.
	 */
	private static final int GRADIENT_COLORS[] = { 0xff111111, 0x00aaaaaa,
			0x00aaaaaa };

	public WheelView(Context context) {
		super(context);
		adapter = null;
		currentItem = 0;
		itemsWidth = 0;
		labelsWidth = 0;
		visibleItems = 5;
		itemHeight = 0;
		cyclic = false;
		changedListeners = new LinkedList();
		scrollingListeners = new LinkedList();
		// Must be created before init, which hands it to the GestureDetector.
		gestureListener = new WheelGestureListener(this);
		minScroll = 0;
		maxScroll = 1;
		scrollHandler = new WheelHandler(this);

		init(context);
	}

	public WheelView(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		adapter = null;
		currentItem = 0;
		itemsWidth = 0;
		labelsWidth = 0;
		visibleItems = 5;
		itemHeight = 0;
		cyclic = false;
		changedListeners = new LinkedList();
		scrollingListeners = new LinkedList();
		gestureListener = new WheelGestureListener(this);
		minScroll = 0;
		maxScroll = 1;
		scrollHandler = new WheelHandler(this);

		init(context);
	}

	public WheelView(Context context, AttributeSet attributeset, int defStyle) {
		super(context, attributeset, defStyle);
		adapter = null;
		currentItem = 0;
		itemsWidth = 0;
		labelsWidth = 0;
		visibleItems = 5;
		itemHeight = 0;
		cyclic = false;
		changedListeners = new LinkedList();
		scrollingListeners = new LinkedList();
		gestureListener = new WheelGestureListener(this);
		minScroll = 0;
		maxScroll = 1;
		scrollHandler = new WheelHandler(this);

		init(context);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter wheeladapter) {
		adapter = wheeladapter;
		// currentItem is not reset; the next draw rebuilds the layouts from the new adapter.
		clearLayouts();
		invalidate();
	}

	public void setCurrentItem(int index) {
		setCurrentItem2(index, false);
	}
	/**
	 * With funOne true, the change is animated through scrollItems by the index difference; with
	 * false, the wheel jumps at once, clearing layouts and notifying listeners. In cyclic mode,
	 * index 9 of 7 items becomes 2 first.
	 */
	public void setCurrentItem2(int index, boolean funOne) {
		if (adapter == null || adapter.getItemsCount() == 0)
            return;
        if (index < 0 || index >= adapter.getItemsCount())
            if (!cyclic) {
                return;
            } else {
                for (; index < 0; index += adapter.getItemsCount());
                index %= adapter.getItemsCount();
            }
        if (index != currentItem)
            if (funOne) {
                scrollItems(index - currentItem, 400);
            } else {
                clearLayouts();
                int oldItem = currentItem;
                currentItem = index;
                notifyChanged(oldItem, currentItem);
                invalidate();
            }
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void scrollItems(int itemsToScroll, int time) {
		
		 scroller.forceFinished(true);
		lastScrollOffset = scrollOffset;
		int distance = itemsToScroll * getItemHeight();
		// The scroll starts at the current offset and ends at distance. For example, 2 items at
		// height 40 from offset 10 move from 10 to 80.
		scroller.startScroll(0, lastScrollOffset, 0, distance - lastScrollOffset, time);
		setNextMessage(0);
		startScrolling();
	}

	public void setCyclic(boolean flag) {
		cyclic = flag;
		invalidate();
		clearLayouts();
	}

	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		// The running scroll is stopped first, because the new Scroller replaces it.
		scroller = new Scroller(getContext(), interpolator);
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public void setVisibleItems(int count) {
		// Only redraws; the existing layouts and the cached item height stay until they are
		// cleared elsewhere.
		visibleItems = count;
		invalidate();
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		if (this.label == null || !this.label.equals(label)) {
			this.label = label;
			// The widths measured before stay until the next measure.
			labelLayout = null;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The first draw without a measure computes widths for the current width as EXACTLY; later
		// draws rebuild the layouts with the stored widths.
		if (itemLayout == null)
			if (itemsWidth == 0) {
				computeWidth(getWidth(), 0x40000000);
			} else {
				buildLayouts(itemsWidth, labelsWidth);
			}
		if (itemsWidth > 0) {
			canvas.save();
			canvas.translate(10F, -4F);
			drawItems(canvas);
			drawLabel(canvas);
			canvas.restore();
		}
		drawSelection(canvas);
		drawShadows(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		int width = computeWidth(widthSize, widthMode);
		// Without an exact height, the height is computed from the item layout; AT_MOST caps it at
		// the size offered.
		if (heightMode != 0x40000000) {
			int height = computeHeight(itemLayout);
			if (heightMode == 0x80000000)
				heightSize = Math.min(height, heightSize);
			else
				heightSize = height;
		}
		setMeasuredDimension(width, heightSize);
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionevent) {
		// An ACTION_UP that the detector does not consume snaps the wheel. Returning true keeps
		// the rest of the gesture coming to this view.
		if (getAdapter() != null
				&& !gestureDetector.onTouchEvent(motionevent)
				&& motionevent.getAction() == MotionEvent.ACTION_UP)
			finishScrolling();
		return true;
	}

	void stopScrolling() {
		if (isScrolling) {
			notifyScrollingFinished();
			isScrolling = false;
		}
		// clearLayouts resets the offset, so the next draw rebuilds the layouts with valueLayout
		// showing the settled item.
		clearLayouts();
		invalidate();
	}

	private void clearLayouts() {
		itemLayout = null;
		valueLayout = null;
		scrollOffset = 0;
	}

	public String getCurrentItemValue() {
		// The adapter must be set before this is called.
		return adapter.getItem(currentItem);
	}

}
