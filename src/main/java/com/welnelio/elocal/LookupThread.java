/*
 * Looks up the address of a long-pressed point in the background. When the geocoder finds nothing,
 * it uses an item titled with the no-address string. It sends the item to the map view's handler
 * under mapView.lock, and only if the thread has not been interrupted. So a caller that interrupts
 * the thread while it holds the same lock gets no message afterwards.
 */
package com.welnelio.elocal;

import android.os.Message;

import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.PoiItem;

/**
 * 长按地图后查询该点地址，结果以消息 3502 交给 MyMapView 的 Handler；被打断则不发送
 */
class LookupThread extends Thread {

	private final MyMapView mapView;
	private final GeoPoint point;

	LookupThread(MyMapView mapView, GeoPoint point) {
		this.mapView = mapView;
		this.point = point;
	}

	@Override
	public void run() {
		PoiItem poi = mapView.geocoder.getFromLocation(point);
		if (poi == null) {
			poi = new PoiItem(null, point, mapView.context.getString(R.string.loading_overlay_no_address), null);
		}
		synchronized (mapView.lock) {
			if (!isInterrupted()) {
				mapView.handler.sendMessage(Message.obtain(mapView.handler, 3502, poi));
			}
		}
	}
}
