package com.veltebex.mapapi;

import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;

import com.veltebex.lingtumap.constants.Constant;

import java.util.List;

/**
 * 地图手势操作的监听器
 */
class MapGestureListener extends SimpleOnGestureListener implements OnDoubleTapListener {
	
	final MapView mapView;
		
	MapGestureListener(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * 滑动按下时候的消息捕获
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true on down lets GestureDetector go on to report scrolls and flings.
		return true;
	}

	/**
	 * 用户长按手势的捕获
	 */
	@Override
	public void onLongPress(MotionEvent e) {
	}
	
	/**
	 * 拖动的滑动手势捕获
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		if (!mapView.multiTouching) {
			// Scroll distances are the previous minus the current position, passed straight to the
			// controller as a pan.
			mapView.controller.scrollBy((int) distanceX, (int) distanceY);
			mapView.invalidate();
		}
		return true;
	}
	
	
	/**
	 * 滑动抬起时候消息捕获
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		if (!mapView.multiTouching) {
			// Tile loading is paused before the fling animation starts.
			MapView.load.mDisableLoad = true;
			mapView.controller.animateTo(velocityX, velocityY);
			mapView.sendMapLngLatChange();
		}
		return true;
	}
	
	/**
	 * 手势按下未滑动和抬起预留消息捕获
	 */
	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return super.onSingleTapUp(e);
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (mapView.state.mScale < Constant.SCALE_MAX) {
			mapView.controller.zoomIn();
			mapView.updateZoomButtonState();
		}
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		int tapX = (int) e.getX();
		int tapY = (int) e.getY();
		GeoPoint tapPoint = mapView.getProjection().fromPixels(tapX,tapY);
		
		// The first overlay that handles the tap ends the search and triggers a redraw.
		for (Overlay overlay : (List<Overlay>) mapView.overlays) {
			if (overlay.onTap(tapPoint, mapView)) {
				mapView.postInvalidate();
				return true;
			}
		}
		return false;
	}

}
