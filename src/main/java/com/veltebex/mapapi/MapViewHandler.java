package com.veltebex.mapapi;

import android.os.Handler;
import android.os.Message;

import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.lingtumap.map.GridMap;
import com.veltebex.onlinenav.sc.ScModule;

/**
 * Takes loaded tiles from the fetch threads and the SD cache into MapView.mapVector, and traffic
 * images onto them, and redraws.
 * Failed requests are not redrawn for, since a redraw requests the missing tiles again.
 */
class MapViewHandler extends Handler {

	private final MapView mapView;

	MapViewHandler(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case Constant.MSG_GRID_OK:
		case Constant.MSG_GRID_CACHE:
			ScModule sc = ScModule.getSingleton();
			if (sc.isInRealNav() || sc.isInSimNav()) {
				mapView.updateVectorCache((GridMap) msg.obj);
			} else {
				mapView.updateTileCache((GridMap) msg.obj);
			}
			break;
		case Constant.MSG_GRID_OOM:
			mapView.updateTileCache(null);
			break;
		case Constant.MSG_GRID_TRAFFIC:
			// traffic is fetched for a tile of its own: hand it to the shown tile of that key
			GridMap traffic = (GridMap) msg.obj;
			for (Object o : MapView.mapVector) {
				if (((GridMap) o).key.equals(traffic.key)) {
					((GridMap) o).trafficdata = traffic.trafficdata;
				}
			}
			break;
		default:
			return;
		}
		mapView.invalidate();
	}
}
