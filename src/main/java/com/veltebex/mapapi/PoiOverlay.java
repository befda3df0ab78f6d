/*
 * Shows a list of PoiItem markers through ItemizedOverlay, with an optional bar of list, previous
 * and next buttons and a popup per item. Items are stored in poiItems, which serves createItem and
 * size; addPoiItemList appends to it and calls populate. Tapping an item animates the map to it,
 * updates the button states, closes the previous popup and opens a new one through the
 * getPopupView hook. addToMap must run before any tap or popup call because they all use mapView.
 * removeFromMap detaches the overlay and clears its items and views.
 */
package com.veltebex.mapapi;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Poi显示的覆盖物
 * */
public class PoiOverlay extends ItemizedOverlay {

	public static final int OnDetail = 1;
	public static final int OnPrev = 2;
	public static final int OnNext = 3;

	private LinearLayout popupLayout;
	ImageButton previewButton;
	ImageButton nextButton;
	ImageButton listButton;
	private boolean listVisible;// List是否可见
	private boolean popupEnabled = true;
	MapView mapView = null;
	private View popupView = null;
	PoiMessageListener messageListener = null;
	private boolean overlayReady = false;

	Drawable previewNormalIcon = null;
	Drawable previewSelectedIcon = null;
	Drawable previewDisabledIcon = null;
	
	Drawable nextNormalIcon = null;
	Drawable nextSelectedIcon = null;
	Drawable nextDisabledIcon = null;
	
	Drawable listNormalIcon = null;
	Drawable listSelectedIcon = null;
	List poiItems = new ArrayList();
	protected MapActivity mContext;
	PoiOverlay self;

	/**
	 * This constructor leaves mContext unset, overlayReady false and no views built. As a result
	 * enablePoiList and setPoiMessageListener do nothing, and updateButtonStates returns without
	 * changes.
	 */
	public PoiOverlay(Drawable marker) {
		super(marker);
	}

	/**
	 * Poi显示类
	 * */
	public PoiOverlay(MapActivity activity, Drawable marker) {
		super(marker);
		mContext = activity;
		self = this;
		overlayReady = true;
		initViews();
	}

	/**
	 * 初始化
	 * */
	private void initViews() {
		popupLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		popupLayout.setGravity(Gravity.LEFT);
		popupLayout.setLayoutParams(p);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM;
		// All three buttons share one LayoutParams, so each sits at the bottom of the bar with a
		// 49 px bottom margin.
		layoutParams.bottomMargin = 49;

		previewButton = new ImageButton(mContext);
		previewButton.setLayoutParams(layoutParams);
		
		nextButton = new ImageButton(mContext);
		nextButton.setLayoutParams(layoutParams);
		
		listButton = new ImageButton(mContext);
		listButton.setLayoutParams(layoutParams);

		//List
		try {
			listNormalIcon = new BitmapDrawable(MapView.decodeAsset(mContext, "lt_poilist_normal.png"));
			listSelectedIcon = new BitmapDrawable(MapView.decodeAsset(mContext, "lt_poilist_selected.png"));
			
			listButton.setBackgroundDrawable(listNormalIcon);
			listButton.setMinimumWidth(MapView.decodeAsset(mContext, "lt_poilist_normal.png").getWidth());
			listButton.setMinimumHeight(MapView.decodeAsset(mContext, "lt_poilist_normal.png").getHeight());
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		// Buttons are added in the order list, previous, next, which is their left-to-right order
		// in the left-aligned bar.
		popupLayout.addView(listButton);
		listButton.setOnClickListener(new PoiListClickListener(this));
		listButton.setOnTouchListener(new PoiListTouchListener(this));

		//Previous 
		try {
			previewNormalIcon = new BitmapDrawable(MapView.decodeAsset(mContext, "lt_preview_normal.png"));
			previewSelectedIcon = new BitmapDrawable(MapView.decodeAsset(mContext, "lt_preview_selected.png"));
			previewDisabledIcon = new BitmapDrawable(MapView.decodeAsset(mContext, "lt_preview_enable.png"));
			
			if(mFocusedItemIndex == 0){
				previewButton.setBackgroundDrawable(previewDisabledIcon);
				previewButton.setEnabled(false);
			} else {
				previewButton.setBackgroundDrawable(previewNormalIcon);
				previewButton.setEnabled(true);
			}
			previewButton.setMinimumWidth(MapView.decodeAsset(mContext, "lt_preview_normal.png").getWidth());
			previewButton.setMinimumHeight(MapView.decodeAsset(mContext, "lt_preview_normal.png").getHeight());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		popupLayout.addView(previewButton);
		previewButton.setOnClickListener(new PoiPrevClickListener(this));
		previewButton.setOnTouchListener(new PoiPrevTouchListener(this));

		//Next
		try {
			nextNormalIcon = new BitmapDrawable(MapView.decodeAsset(mContext, "lt_nextview_normal.png"));
			nextSelectedIcon = new BitmapDrawable(MapView.decodeAsset(mContext, "lt_nextview_selected.png"));
			nextDisabledIcon = new BitmapDrawable(MapView.decodeAsset(mContext, "lt_nextview_enable.png"));
			
			// poiItems is still empty when the constructor calls this, so this branch is not taken
			// at construction. updateButtonStates sets the final states later.
			if(poiItems.size() == 1){
				nextButton.setBackgroundDrawable(nextDisabledIcon);
				nextButton.setEnabled(false);
			} else {
				nextButton.setBackgroundDrawable(nextNormalIcon);
			}
			nextButton.setMinimumWidth(MapView.decodeAsset(mContext, "lt_nextview_normal.png").getWidth());
			nextButton.setMinimumHeight(MapView.decodeAsset(mContext, "lt_nextview_normal.png").getHeight());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		popupLayout.addView(nextButton);
		nextButton.setOnClickListener(new PoiNextClickListener(this));
		nextButton.setOnTouchListener(new PoiNextTouchListener(this));
		
		listVisible = false;
		// The bar starts hidden with listVisible false, which is why addToMap attaches it only
		// after enablePoiList(true).
		popupLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * 
	 * 更新前后按钮状态
	 * **/

	private void updateButtonStates() {
		// Middle index enables both buttons, index 0 disables previous, and the last index
		// disables next. With one item, index 0 matches first and next is disabled there too. The no-focus
		// index Integer.MIN_VALUE changes nothing.
		int size = mItemList.size();
		if (previewButton != null) {
			if (mFocusedItemIndex > 0 && mFocusedItemIndex < size-1) {
				previewButton.setBackgroundDrawable(previewNormalIcon);
				previewButton.setEnabled(true);
				
				nextButton.setBackgroundDrawable(nextNormalIcon);
				nextButton.setEnabled(true);
				
			} else if (mFocusedItemIndex == 0) {
				previewButton.setBackgroundDrawable(previewDisabledIcon);
				previewButton.setEnabled(false);
				
				nextButton.setBackgroundDrawable(size > 1 ? nextNormalIcon : nextDisabledIcon);
				nextButton.setEnabled(size > 1);
				
			} else if (mFocusedItemIndex == size - 1) {
				previewButton.setBackgroundDrawable(previewNormalIcon);
				previewButton.setEnabled(true);
				
				nextButton.setBackgroundDrawable(nextDisabledIcon);
				nextButton.setEnabled(false);
			}
		}
	}

	/**
	 * 添加一组POIItem
	 * */
	public boolean addPoiItemList(List list) {
		// Appends to any existing items. Calling populate is needed before the new items can be
		// focused or tapped. A null list makes addAll throw NullPointerException.
		poiItems.addAll(list);
		populate();
		return true;
	}

	/**
	 * 添加到Map上
	 * */
	public void addToMap(MapView mapView) {
		this.mapView = mapView;
		mapView.getOverlays().add(this);
		// The bar is attached only if it is visible at this moment. A later enablePoiList(true)
		// only changes visibility and does not attach it.
		if (overlayReady && listVisible) {
			mapView.addView(popupLayout);
		}
	}

	public void closePopupWindow() {
		if (popupEnabled) {
			mapView.removeView(popupView);
		}
	}

	@Override
	protected PoiItem createItem(int i) {
		return (PoiItem) poiItems.get(i);
	}

	public void disableBtnList() {
		listButton.setVisibility(View.GONE);
	}

	public void enablePoiList(boolean flag) {
		if (overlayReady) {
			listVisible = flag;
			if (flag) {
				popupLayout.setVisibility(View.VISIBLE);
			} else {
				popupLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void enablePopup(boolean flag) {
		popupEnabled = flag;
	}

	@Override
	public PoiItem getFocus() {
		// The no-focus value Integer.MIN_VALUE, set by setFocus(null), yields null here.
		if (mFocusedItemIndex >= 0)
            return (PoiItem)mItemList.get(mFocusedItemIndex);
        else
        	return null;
	}

	protected MapView.LayoutParams getLayoutParam() {
		return null;
	}

	protected MapView.LayoutParams getLayoutParam(int i) {
		// The popup is anchored at the item's point with BOTTOM_CENTER alignment and moved up by
		// the marker's intrinsic height. A 40 px marker gives a y offset of -40, so the popup sits
		// above the marker.
		return new MapView.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT, ((PoiItem) poiItems.get(i)).getPoint(), 0, 0
                - getPopupMarker((PoiItem) poiItems.get(i)).getIntrinsicHeight(),
                MapView.LayoutParams.BOTTOM_CENTER);
	}

	protected Drawable getPopupBackground() {
		return null;
	}

	protected Drawable getPopupMarker(PoiItem item) {
		return item.mMarker;
	}

	protected View getPopupView(PoiItem item) {
		return null;
	}

	@Override
	protected boolean onTap(int i) {
		// The popup is closed before the new one opens, so at most one popup from this overlay is
		// attached at a time.
		super.onTap(i);
		mapView.getController().animateTo(((PoiItem) poiItems.get(i)).getPoint());
		updateButtonStates();
		closePopupWindow();
		showPopupWindow(i);
		return true;
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (super.onTap(p, mapView))
		{
			return true;
		} else {
			// When the superclass reports no item was hit, the button states are refreshed and any
			// open popup is closed.
			updateButtonStates();
			closePopupWindow();
			return false;
		}
	}

	public boolean removeFromMap() {
		List list = mapView.getOverlays();
		// The loop stops right after list.remove. Advancing the iterator after a direct list
		// modification could throw ConcurrentModificationException.
		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
			Overlay overlay = (Overlay) iterator.next();
			if (overlay == this) {
				list.remove(this);
				break;
			}
		}

		poiItems.clear();
		// poiItems gets a fresh list, so a list that was passed to addPoiItemList earlier is not
		// shared afterwards.
		poiItems = new ArrayList();
		closePopupWindow();
		if (overlayReady && listVisible) {
			mapView.removeView(popupLayout);
		}
		
		return true;
	}

	@Override
	public void setFocus(OverlayItem item) {
		setFocus((PoiItem) item);
	}

	public void setFocus(PoiItem item) {
		if (item != null) {
			int i = mItemList.indexOf(item);
			// An item that is not in mItemList throws IllegalArgumentException. Clearing focus
			// with null does not refresh the buttons.
			if (i < 0) {
				throw new IllegalArgumentException();
			} else {
				mFocusedItemIndex = i;
				updateButtonStates();
				return;
			}
		} else {
			mFocusedItemIndex = Integer.MIN_VALUE;
			return;
		}
	}

	@Override
	public void setLastFocusedIndex(int index) {
		super.setLastFocusedIndex(index);
		updateButtonStates();
	}
	
	public void setPoiMessageListener(PoiMessageListener listener) {
		// The listener is stored only for overlays built with an activity.
		if (overlayReady) {
			messageListener = listener;
		}
	}

	public boolean showPopupWindow(int i) {
		if (popupEnabled) {
			// getPopupView returns null here, so this returns false unless a subclass supplies a
			// view. popupView is overwritten in both cases.
			popupView = getPopupView((PoiItem) poiItems.get(i));
			if (popupView != null) {
				mapView.addView(popupView, getLayoutParam(i));
				popupView.setVisibility(View.VISIBLE);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public int size() {
		return poiItems.size();
	}
	
}
