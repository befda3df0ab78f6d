package com.veltebex.mapapi;

/**
 * Told of the popup buttons: what is PoiOverlay.OnDetail, OnPrev or OnNext, index the item focused
 * after the press.
 */
public interface PoiMessageListener {

	public void onPoiMessage(int what, int index);
}
