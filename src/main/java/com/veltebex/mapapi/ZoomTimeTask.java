package com.veltebex.mapapi;

import com.veltebex.lingtumap.constants.Constant;

/**
 * Zoom animation: the cached level is drawn scaled by scaleFactor, from half (zoom in) or double
 * (zoom out) the new level's size up to it, over ANIMATION_FRAMES frames.
 */
class ZoomTimeTask implements Runnable {

	private final MapController controller;
	private final MapView mapView;
	private final float start;
	private int frame = 0;
	float scaleFactor;

	ZoomTimeTask(MapController controller, MapView mapView, boolean zoomIn) {
		this.controller = controller;
		this.mapView = mapView;
		start = zoomIn ? 0.5f : 2f;
		scaleFactor = start;
	}

	@Override
	public void run() {
		frame++;
		if (frame < Constant.ANIMATION_FRAMES) {
			scaleFactor = start + (1 - start) * frame / Constant.ANIMATION_FRAMES;
			mapView.postDelayed(this, Constant.ANIMATION_TIME / Constant.ANIMATION_FRAMES);
		} else if (controller.mZoomTimeTask == this) {
			controller.mZoomTimeTask = null;
			mapView.enumDisplay = MapView.EnumDisplayType.Normal;
		}
		mapView.invalidate();
	}
}
