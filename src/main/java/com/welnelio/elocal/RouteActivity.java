/*
 * Shows a route on the map from the location held by the application to the place passed in as the
 * "poi" extra, by bus or by car. onCreate fills the address labels, and initMap centres the map
 * and starts the first search. The bus, car and swap buttons each start a new search. Each search
 * runs Route.calculateRoute on its own thread and posts its outcome to the handler, tagged with a
 * search id. The handler draws only the newest search's first route and shows its length.
 */
package com.welnelio.elocal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;
import com.amap.api.search.route.Route;
import com.welnelio.elocal.model.LbsItem;
import com.welnelio.elocal.model.LocationInfo;
import com.welnelio.elocal.view.MyProgressDialog;
import com.welnelio.elocal.view.RouteOverlay;

import java.util.List;

public class RouteActivity extends BaseActivity implements View.OnClickListener {
	private TextView mTvAddressStart;
	private TextView mTvAddressEnd;
	private TextView mTvRouteTitle;
	private TextView mTvRouteDetail;
	private ImageView mImgAddressChange;
	private TextView mImgBus;
	private TextView mImgCar;

	private AMap aMap;
	private MapView mapView;
	/**
	 * Map centre: set from the application location in initMap, then from each finished camera
	 * move.
	 */
	private LatLng latLng;

	/**
	 * Start and end of the route. They are set only in initMap when a location is known, and
	 * swapped by the swap button.
	 */
	private LatLonPoint mStartPoint;
	private LatLonPoint mEndPoint;
	private String mStartAddress;
	private String mEndAddress;
	LocationInfo curLocation;
	private RouteOverlay routeOverlay;
	private List<Route> routeResult;
	private Route route;
	private MyProgressDialog progDialog;
	private LbsItem lbsItem;

	/**
	 * Message codes for handler; arg1 carries the id of the search that sent the message.
	 */
	private final int ROUTE_SEARCH_RESULT = 0x01;
	private final int ROUTE_SEARCH_ERROR = 0x02;
	// Id of the latest search, only touched on the main thread.
	private int searchId = 0;
	// 0：公交，10：驾车
	private int mode = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		// The extras must hold an LbsItem under "poi", as put by start. Its name becomes the
		// destination label and its lat and lng the end point.
		lbsItem = (LbsItem) getIntent().getExtras().getSerializable("poi");

		mTvAddressStart = (TextView) findViewById(R.id.tvAddressStart);
		mTvAddressEnd = (TextView) findViewById(R.id.tvAddressEnd);
		mTvRouteTitle = (TextView) findViewById(R.id.tvRouteTitle);
		mTvRouteDetail = (TextView) findViewById(R.id.tvRouteDetail);
		mImgAddressChange = (ImageView) findViewById(R.id.imgAddressChange);
		mImgBus = (TextView) findViewById(R.id.imgBus);
		mImgCar = (TextView) findViewById(R.id.imgCar);

		mImgBus.setOnClickListener(this);
		mImgCar.setOnClickListener(this);
		mImgAddressChange.setOnClickListener(this);

		mStartAddress = "我的位置";
		mEndAddress = lbsItem.name;
		mTvAddressStart.setText(mStartAddress);
		mTvAddressEnd.setText(mEndAddress);
		mTvRouteTitle.setText("公交方案：");

		initMap();
	}

	/**
	 * 路线查询入口界面
	 * 
	 * @param cxt
	 * @param item
	 */
	public static void start(Context cxt, LbsItem item) {
		Intent intent = new Intent();
		intent.setClass(cxt, RouteActivity.class);
		intent.putExtra("poi", item);
		cxt.startActivity(intent);
	}

	// 初始化地图
	private void initMap() {
		// The null check keeps a second call from adding another listener or starting another
		// search.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

				@Override
				public void onCameraChange(CameraPosition position) {

				}

				@Override
				public void onCameraChangeFinish(CameraPosition position) {
					// Keeps latLng in step with where the user left the camera.
					latLng = position.target;

				}
			});
			LocationInfo locationInfo = ((CTApplication) getApplication()).getLocation();
			// Without a known location no points are set and no search starts, so the screen shows
			// only the labels.
			if (locationInfo != null) {
				latLng = new LatLng(locationInfo.getLatitude(), locationInfo.getLongitude());
				float zoom = 12f;// 当前地图级别默认为12级
				updateMapCenter(latLng, zoom);
				mStartPoint = new LatLonPoint(locationInfo.getLatitude(), locationInfo.getLongitude());
				mEndPoint = new LatLonPoint(lbsItem.lat, lbsItem.lng);

				searchRouteResult(mStartPoint, mEndPoint);// 带入起终点
			}
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();

	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBus:
			// Each tab re-searches only when it changes the mode, so tapping the active tab does
			// nothing. The new mode is read by searchRouteResult as the route type it passes on.
			if (mode != 0) {
				mode = 0;
				mImgBus.setBackgroundResource(R.drawable.tab_left_blue);
				mImgBus.setTextColor(getResources().getColor(R.color.white));
				mImgCar.setBackgroundResource(R.drawable.tab_right_white);
				mImgCar.setTextColor(getResources().getColor(R.color.blue));
				mTvRouteTitle.setText("公交方案：");
				searchRouteResult(mStartPoint, mEndPoint);
			}

			break;
		case R.id.imgCar:
			if (mode != 10) {
				mode = 10;
				mImgBus.setBackgroundResource(R.drawable.tab_left_white);
				mImgBus.setTextColor(getResources().getColor(R.color.blue));
				mImgCar.setBackgroundResource(R.drawable.tab_right_blue);
				mImgCar.setTextColor(getResources().getColor(R.color.white));
				mTvRouteTitle.setText("驾车方案：");
				searchRouteResult(mStartPoint, mEndPoint);
			}
			break;
		case R.id.imgAddressChange:
			// Swaps labels and points together so the text matches the direction searched. The
			// current mode is kept.
			String temp = mStartAddress;
			mStartAddress = mEndAddress;
			mEndAddress = temp;
			mTvAddressStart.setText(mStartAddress);
			mTvAddressEnd.setText(mEndAddress);
			LatLonPoint tempPoint = mStartPoint;
			mStartPoint = mEndPoint;
			mEndPoint = tempPoint;
			searchRouteResult(mStartPoint, mEndPoint);
			break;
		}
	}

	/**
	 * 根据给定的经纬度和缩放倍数更新地图
	 * 
	 * @param latLng
	 *            要定位到的经纬度
	 * @param zoom
	 *            缩放倍数，-1表示使用原有缩放级别
	 */
	private void updateMapCenter(LatLng latLng, float zoom) {
		// Both branches reset bearing and tilt to 0, so the map is shown flat and north-up. They
		// differ only in the zoom used.
		if (zoom == -1) {// 只修改经纬度，使用原有缩放级别
			// 原有的缩放级别
			float zoomC = aMap.getCameraPosition().zoom;

			// 定义地图状态
			CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(zoomC)
					.bearing(0) // 此值0-360
					.tilt(0) // 此值介于 0（面向地图）到 90（面向地平线）之间
					.build();

			// 改变地图状态
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		} else {// 定位到给定级别的地图
			// 定义地图状态
			CameraPosition cameraPosition = new CameraPosition.Builder().target(latLng).zoom(zoom)
					.bearing(0) // 此值0-360
					.tilt(0) // 此值介于 0（面向地图）到 90（面向地平线）之间
					.build();

			// 改变地图状态
			aMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		}

	}

	/**
	 * 开始搜索路径规划方案
	 */
	public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
		// Earlier markers and lines are cleared first, so a search that fails or sends nothing
		// leaves an empty map.
		aMap.clear();
		mTvRouteDetail.setText("获取中...");
		progDialog = MyProgressDialog.show(this, "正在获取线路", true, true);
		final Route.FromAndTo fromAndTo = new Route.FromAndTo(startPoint, endPoint);
		// Bumping searchId makes every search still running stale, and the handler drops any
		// message whose arg1 differs. For example, tap car and then swap: searches 2 and 3 run at
		// once, and only the reply from 3 is drawn.
		final int id = ++searchId;
		// Mode and dialog are copied into finals so the thread uses the values from when the
		// search started, not later ones.
		final int searchMode = mode;
		final MyProgressDialog dialog = progDialog;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Blocking network call, so it runs off the main thread; handler brings the
					// outcome back to the main thread.
					List<Route> result = Route.calculateRoute(RouteActivity.this, fromAndTo, searchMode);
					// If the progress dialog is no longer showing, no result message is posted and
					// the map stays cleared.
					if (dialog.isShowing()) {
						if (result != null && result.size() > 0) {
							handler.sendMessage(Message.obtain(handler, ROUTE_SEARCH_RESULT, id, 0, result));
						}
					}
				} catch (AMapException e) {
					// Errors are posted whether or not the dialog is still showing.
					Message msg = new Message();
					msg.what = ROUTE_SEARCH_ERROR;
					msg.arg1 = id;
					msg.obj = e.getErrorMessage();
					handler.sendMessage(msg);
				}

			}

		});
		t.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ROUTE_SEARCH_RESULT:
				// Reply from an older search; it is ignored so it cannot overwrite the newest one.
				if (msg.arg1 != searchId) {
					break;
				}
				routeResult = (List<Route>) msg.obj;
				progDialog.dismiss();
				if (routeResult == null || routeResult.size() <= 0) {
					aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_start))
							.position(new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude())));
					aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_end))
							.position(new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude())));
					mTvRouteDetail.setText("暂无");
					return;
				}
				// Only the first returned route is drawn.
				route = routeResult.get(0);
				if (route != null) {
					routeOverlay = new RouteOverlay(RouteActivity.this, aMap, route);
					routeOverlay.addMarkerLine();
					// Dividing by 100 and then by 10.0 gives kilometres with one decimal. With an
					// integral length of 12345 metres, 12345 / 100 is 123, and 123 / 10.0 is 12.3.
					mTvRouteDetail.setText(route.getLength() / 100 / 10.0 + "公里");
				}
				break;
			case ROUTE_SEARCH_ERROR:
				if (msg.arg1 != searchId) {
					break;
				}
				// Closes the dialog, tells the user with a toast and leaves the map cleared.
				progDialog.dismiss();
				Toast.makeText(RouteActivity.this, "出现错误，请稍候再试...", Toast.LENGTH_SHORT).show();
				mTvRouteDetail.setText("获取失败");
			default:
				break;
			}
		}

	};

}
