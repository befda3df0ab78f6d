/*
 * Hosts the map screen. onCreate wires the map view, location overlay, zoom and back buttons and
 * the handmap view, then shows main mode. Address messages from MyMapView's handler reach
 * showAddress, which replaces any earlier address popup. Location updates run only between
 * onResume and onPause. The back key first stops a running simulated or real navigation before the
 * default handling applies.
 */
package com.welnelio.elocal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welnelio.elocal.ui.LoadingDialog;
import com.veltebex.mapapi.MapActivity;
import com.veltebex.mapapi.MapView;
import com.veltebex.mapapi.MyLocationOverlay;
import com.veltebex.mapapi.PoiItem;
import com.veltebex.onlinenav.VeltebexGlobalConstant;
import com.veltebex.onlinenav.sc.ScModule;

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
	VeltebexHandmapView handmapView;
	MyLocationOverlay locationOverlay;

	/** 长按地图得到的地址 */
	private View addressPopup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lt_handmap);
		// The POI type popup is created again on each onCreate and kept in a public static field
		// bound to this activity.
		poiTypePopup = new PopupWindow(this);
		// The title bar height in pixels, published through a public static field.
		loaderHeight = getResources().getDimensionPixelSize(R.dimen.loader_bar_height);
		VeltebexGlobalApplication app = (VeltebexGlobalApplication) getApplication();
		mapView = (MapView) findViewById(R.id.mapview);
		// The built-in zoom controls are hidden; the zoomin and zoomout buttons below take their
		// place.
		mapView.displayZoomControls(false);
		((MyMapView) mapView).setHandler(new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				return showAddress(msg.what, (PoiItem) msg.obj);
			}
		}));
		// The map view and location overlay are registered with the application as well as used
		// here.
		app.setMapView(mapView);
		locationOverlay = new MyLocationOverlay(this, mapView);
		mapView.getOverlays().add(locationOverlay);
		app.setLocationOverlay(locationOverlay);
		findViewById(R.id.zoomin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapView.getController().zoomIn();
			}
		});
		findViewById(R.id.zoomout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapView.getController().zoomOut();
			}
		});
		findViewById(R.id.ibtn_main_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		LoadingDialog dialog = new LoadingDialog(this);
		// The same dialog is stored globally and given to the handmap view, so both share one
		// progress indicator.
		VeltebexGlobalConstant.pDialog = dialog;
		handmapView = (VeltebexHandmapView) findViewById(R.id.handmap);
		handmapView.initView(mapView, null, dialog);
		handmapView.showMainMode();
	}

	/** 3501 正在查询、3502 查到的地址：在该点弹出；3505 收起 */
	private boolean showAddress(int what, PoiItem poi) {
		// Any popup already shown is removed first, so at most one address popup exists and 3505
		// leaves none.
		if (addressPopup != null) {
			mapView.removeView(addressPopup);
			addressPopup = null;
		}
		if (what == 3501 || what == 3502) {
			// The text is the title alone when there is no snippet, otherwise title and snippet on
			// two lines.
			addressPopup = LayoutInflater.from(this).inflate(R.layout.lt_navpopup, mapView, false);
			((TextView) addressPopup.findViewById(R.id.routeInfo)).setText(poi.getSnippet() == null ? poi.getTitle()
					: poi.getTitle() + "\n" + poi.getSnippet());
			mapView.addView(addressPopup, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, poi.getPoint(), MapView.LayoutParams.BOTTOM_CENTER));
		}
		mapView.invalidate();
		// Every message is reported as handled, whatever its code.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		locationOverlay.enableMyLocation();
	}

	@Override
	protected void onPause() {
		// Location updates stop before the superclass pause, the reverse of the order in onResume.
		locationOverlay.disableMyLocation();
		super.onPause();
	}

	/** 返回键先结束正在进行的导航 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Simulated navigation is checked first; when both kinds are running, one press stops only
		// the simulation.
		if (keyCode == KeyEvent.KEYCODE_BACK && handmapView.simNavRunning) {
			handmapView.stopSimNav();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK && ScModule.getSingleton().isInRealNav()) {
			handmapView.stopRealNav();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
