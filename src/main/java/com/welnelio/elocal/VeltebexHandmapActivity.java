package com.welnelio.elocal;

import android.os.Bundle;
import android.widget.PopupWindow;

import com.veltebex.mapapi.MapActivity;
import com.veltebex.mapapi.MapView;

/**
 * 地图主界面
 */
public class VeltebexHandmapActivity extends MapActivity {

	/** 地址查询线程，长按地图时被打断 */
	public static Thread syncThread = null;

	/** POI分类弹窗 */
	public static PopupWindow poiTypePopup = null;

	/** 标题栏高度 */
	public static int loaderHeight = 0;

	boolean compassRotateMode = false;
	boolean routeRotateMode = false;

	MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		poiTypePopup = new PopupWindow(this);
	}

	/** MapScale 通过反射取地图 */
	public MapView getMapView() {
		return mapView;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
