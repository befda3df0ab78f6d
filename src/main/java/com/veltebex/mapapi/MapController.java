package com.veltebex.mapapi;

import android.graphics.Point;
import android.os.Handler;
import android.view.KeyEvent;

import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.lingtumap.map.GridMapNamingDirectory;
import com.veltebex.lingtumap.map.State;

/**
 * 地图控制：缩放、定位中心、平移和动画。动画用 MapView 的 Scroller，由 computeScroll 经 scrollTo 转为 scrollBy
 */
public class MapController {

	/**
	 * Scroller positions start here, away from 0, because MapView.scrollTo only records a position
	 * after resetScroll.
	 */
	private static final int ORIGIN = 1 << 20;

	private final MapView mapView;
	ZoomTimeTask mZoomTimeTask = null;
	GeoPoint mGeoPoint = null;
	private Runnable animationEnd = null;

	public MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void zoomIn() {
		zoom(true);
	}

	public void zoomOut() {
		zoom(false);
	}

	private void zoom(boolean in) {
		State state = mapView.state;
		int before = state.getScale();
		if (in) {
			state.zoomIn();
		} else {
			state.zoomOut();
		}
		if (state.getScale() != before) {
			mapView.removeCallbacks(mZoomTimeTask);
			mapView.enumDisplay = in ? MapView.EnumDisplayType.ZoomIn : MapView.EnumDisplayType.ZoomOut;
			mZoomTimeTask = new ZoomTimeTask(this, mapView, in);
			mapView.postDelayed(mZoomTimeTask, Constant.ANIMATION_TIME / Constant.ANIMATION_FRAMES);
		}
		mapView.updateZoomButtonState();
		mapView.invalidate();
	}

	public void setZoom(int level) {
		State state = mapView.state;
		state.setState(level, state.getCenterLng(), state.getCenterLat());
		mapView.updateZoomButtonState();
		mapView.invalidate();
	}

	/**
	 * The deepest level at which the span around the current centre fits the view.
	 */
	public void zoomToSpan(int latSpanE5, int lonSpanE5) {
		State state = mapView.state;
		int[] low = GridMapNamingDirectory.toMercatorTransform(state.getCenterLng() - lonSpanE5 / 2, state.getCenterLat() - latSpanE5 / 2);
		int[] high = GridMapNamingDirectory.toMercatorTransform(state.getCenterLng() + lonSpanE5 / 2, state.getCenterLat() + latSpanE5 / 2);
		int level = Constant.SCALE_MAX;
		while (level > Constant.SCALE_MIN && ((high[0] - low[0]) / GridMapNamingDirectory.getEachPelsNTUM(level) > state.mWidth
				|| (high[1] - low[1]) / GridMapNamingDirectory.getEachPelsNTUM(level) > state.mHeight)) {
			level--;
		}
		setZoom(level);
	}

	public void setCenter(GeoPoint point) {
		mapView.state.setCenter(point.getLongitudeE5(), point.getLatitudeE5());
		mapView.invalidate();
	}

	/**
	 * Pans the centre by screen pixels.
	 */
	public void scrollBy(int x, int y) {
		State state = mapView.state;
		setCenter(mapView.getProjection().fromPixels(state.mWidth / 2 + x, state.mHeight / 2 + y));
	}

	public void animateTo(final GeoPoint point) {
		State state = mapView.state;
		restartScroll();
		Point target = mapView.getProjection().toPixels(point, new Point());
		mapView.scroller.startScroll(ORIGIN, ORIGIN, target.x - state.mWidth / 2, target.y - state.mHeight / 2, Constant.ANIMATION_TIME);
		mGeoPoint = point;
		finishAfter(Constant.ANIMATION_TIME, new Runnable() {
			@Override
			public void run() {
				setCenter(point);
			}
		});
	}

	/**
	 * Fling with the finger's velocity; tile loading, paused by the gesture, resumes at the end.
	 */
	public void animateTo(float velocityX, float velocityY) {
		restartScroll();
		mapView.scroller.fling(ORIGIN, ORIGIN, (int) -velocityX, (int) -velocityY, 0, 2 * ORIGIN, 0, 2 * ORIGIN);
		finishAfter(mapView.scroller.getDuration(), new Runnable() {
			@Override
			public void run() {
				MapView.load.mDisableLoad = false;
			}
		});
	}

	private void restartScroll() {
		stopAnimation(true);
		mapView.resetScroll();
		mapView.scrollTo(ORIGIN, ORIGIN);
	}

	/**
	 * At the end the scroller is cut short so no later frame moves the map past the action's result.
	 */
	private void finishAfter(int duration, final Runnable action) {
		animationEnd = new Runnable() {
			@Override
			public void run() {
				mapView.scroller.abortAnimation();
				animationEnd = null;
				action.run();
				mapView.invalidate();
			}
		};
		mapView.postDelayed(animationEnd, duration);
		mapView.invalidate();
	}

	public void stopAnimation(boolean jumpToFinish) {
		Runnable end = animationEnd;
		mapView.removeCallbacks(end);
		if (jumpToFinish && end != null) {
			end.run();
		} else {
			mapView.scroller.forceFinished(true);
			animationEnd = null;
		}
	}

	/**
	 * D-pad panning is done by MapView.onKeyDown; no other key moves the map.
	 */
	public boolean onKey(MapView mapView, int keyCode, KeyEvent event) {
		return false;
	}

	public void setMessageHandler(Handler handler) {
		mapView.mclientHandler = handler;
	}
}
