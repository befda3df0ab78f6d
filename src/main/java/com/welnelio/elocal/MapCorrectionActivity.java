/*
 * Lets the user pick a merchant's position on a map and either submit it to the server as a
 * correction or hand it back to the calling screen. A point is looked up when a drag on the map
 * ends (the map centre), when the device's location marker is tapped, or at the first fix if no
 * address came in. Each look-up runs ReverseGeocodeTask on its own thread, which posts the
 * finished task to taskHandler, and only the task last stored in pendingTask is applied. A
 * successful look-up sets latitude, longitude and address and enables Send, which leads to
 * submitOrReturn; the server's reply arrives at requestHandler.
 */
package com.welnelio.elocal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welnelio.elocal.util.DataStore;
import com.welnelio.elocal.util.ToastUtil;
import com.welnelio.elocal.ui.LoadingDialog;
import com.welnelio.elocal.ui.MerchantTitleView;
import com.welnelio.elocal.util.CommTools;
import com.renvelin.lbswm.api.ApiRequest;
import com.renvelin.lbswm.info.DeviceInfo2;
import com.renvelin.lbswm.api.RequestSender;
import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.Geocoder;
import com.veltebex.mapapi.MapActivity;
import com.veltebex.mapapi.MapController;
import com.veltebex.mapapi.MapView;
import com.veltebex.mapapi.MyLocationOverlay;
import com.veltebex.mapapi.Overlay;
import com.veltebex.mapapi.PoiItem;

import java.util.Iterator;

public class MapCorrectionActivity extends MapActivity implements
		View.OnClickListener {

	private MapController mapController;

	// 设置中心点
	private GeoPoint centerPoint;

	private MyLocationOverlay myLocationOverlay;

	// 显示地图
	MapView mapView;

	// 缩小地图
	private ImageButton zoomOutButton;

	// 拉大地图
	private ImageButton zoomInButton;

	// 地图上当前位置
	private ImageButton myPosButton;

	private MerchantTitleView titleBar;

	// 底部信息提示
	private RelativeLayout bottomLayout;

	ProgressBar updateProgressBar;

	TextView addressGeocoderText;

	Button sendLocationButton;

	private ProgressDialog progressDialog;

	/**
	 * Filled from the intent by loadIntentExtras; type feeds the title, and merchantName decides
	 * in submitOrReturn between sending a correction and returning a result.
	 */
	private String type = "";
	/**
	 * address, latitude and longitude start from the intent and are replaced by each successful
	 * look-up in MapCorrectionTaskHandler; latitude and longitude are in degrees.
	 */
	String address = "";
	double longitude;
	double latitude;
	private String merchantName = "";
	private DataStore dataStore = DataStore.getInstance();

	/**
	 * taskHandler receives finished look-ups and requestHandler the server's reply; each keeps a
	 * reference to this activity.
	 */
	Handler taskHandler = new MapCorrectionTaskHandler(this);
	/**
	 * The last look-up started, written by reverseGeocode and compared by taskHandler against each
	 * finished task.
	 */
	volatile ReverseGeocodeTask pendingTask;
	Handler requestHandler = new MapCorrectionRequestHandler(this);

	/** 加载Intent中数据 */
	private void loadIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			type = extras.getString("type");
			address = extras.getString("address");
			merchantName = extras.getString("name");
			String lon = extras.getString("longitude");
			String lat = extras.getString("latitude");
			// An absent or empty coordinate string leaves the field at its default of 0; a
			// non-numeric one makes Double.valueOf throw.
			if (lon != null && !lon.equals("")) {
				longitude = Double.valueOf(lon);
			}
			if (lat != null && !lat.equals("")) {
				latitude = Double.valueOf(lat);
			}
		}
	}

	private void showProgress(int message_id) {
		progressDialog.setMessage(getString(message_id));
		progressDialog.show();
	}

	/**
	 * The request is sent first and the dialog shown afterwards; requestHandler dismisses it when
	 * the reply comes.
	 */
	private void startRequest(int requestType, Bundle params, int message_id) {
		RequestSender.send(this, requestHandler, requestType, params);
		showProgress(message_id);
	}

	public MapCorrectionActivity() {
	}

	/**
	 * Each call starts a new thread and replaces pendingTask, so only the newest call's result
	 * will be shown.
	 */
	private void reverseGeocode(GeoPoint point) {
		ReverseGeocodeTask task = new ReverseGeocodeTask(this, point);
		pendingTask = task;
		new Thread(task).start();
	}

	/**
	 * GeoPoint stores degrees times 100000 as ints; for example 3950000 becomes 39.5, returned as
	 * a float.
	 */
	private float toLatitude(GeoPoint point) {
		return (float) (point.getLatitudeE5() / 100000.0);
	}

	private void initProgressDialog() {
		// Cancelable, so Back can close the dialog; dismissProgress later dismisses it only if it
		// is still showing.
		progressDialog = new LoadingDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
	}

	private float toLongitude(GeoPoint point) {
		return (float) (point.getLongitudeE5() / 100000.0);
	}

	private void initMap() {
		mapView = (MapView) findViewById(R.id.lt_station_content_map_mapView);
		zoomOutButton = (ImageButton) findViewById(R.id.lt_station_content_map_zoomout);
		zoomOutButton.setOnClickListener(this);
		zoomInButton = (ImageButton) findViewById(R.id.lt_station_content_map_zoomin);
		zoomInButton.setOnClickListener(this);
		myPosButton = (ImageButton) findViewById(R.id.lt_station_content_map_mypos);
		myPosButton.setOnClickListener(this);
		
		mapView.displayZoomControls(false);

		// 设置缩放等级
		mapController = mapView.getController();
		mapController.setZoom(12);

		// The center comes from the application's destination point, not from the intent's
		// coordinates; without a destination (a new merchant from AddMerchantActivity) it is the
		// device's own fix, and the intent's point only where there is none.
		GeoPoint destPoint = ((VeltebexGlobalApplication) getApplication()).getDestPoint();
		if (destPoint == null) {
			destPoint = deviceFix();
		}
		if (destPoint == null) {
			// Degrees scaled by 100000 and truncated to int: latitude 39.5 and longitude 116.25
			// give GeoPoint(3950000, 11625000). With no coordinates in the intent this is (0, 0).
			destPoint = new GeoPoint((int) (latitude * 100000), (int) (longitude * 100000));
		}
		// A new GeoPoint with the same E5 values, so centerPoint is a separate instance from the
		// one returned by the application or deviceFix.
		centerPoint = new GeoPoint(destPoint.getLatitudeE5(), destPoint.getLongitudeE5());
		// When an address was given, the map animates to the intent's point only if both
		// coordinates are non-negative; in both branches the map is then centred on centerPoint.
		if (!address.equals("")) {
			if (latitude >=0 && longitude >=0) {
			GeoPoint point = new GeoPoint((int) (latitude * 100000),
					(int) (longitude * 100000));
			mapController.animateTo(point);
			}
			mapController.setCenter(centerPoint);
		} else {
			mapController.setCenter(centerPoint);
		}

		// Add MyLocationOverlay
		myLocationOverlay = new CorrectionLocationOverlay(this, this, mapView);
		// The overlay was built with this activity so its taps reach reverseGeocode; this listener
		// only triggers a redraw when the location changes.
		myLocationOverlay.setLoactionChangedListener(new LocationChangedListener(this));
		myLocationOverlay.enableMyLocation();
		myLocationOverlay.enableCompass();
		// A Location at centerPoint, carrying the accuracy of the application's overlay when there
		// is one and the current time, is passed to the overlay's CTLocation before the overlay is
		// added to the map.
		Location curLoc = new Location("CurrentActivity");
		if (!address.equals("")) {
			curLoc.setLatitude(toLatitude(centerPoint));
			curLoc.setLongitude(toLongitude(centerPoint));
		} else {
			curLoc.setLatitude(toLatitude(centerPoint));
			curLoc.setLongitude(toLongitude(centerPoint));
		}
		if (((VeltebexGlobalApplication) getApplication()).getLocationOverlay() != null) {
			float accuracy = ((VeltebexGlobalApplication) getApplication())
					.getLocationOverlay().getMyAccuracy();
			curLoc.setAccuracy(accuracy);
		}
		curLoc.setTime(System.currentTimeMillis());
		if (myLocationOverlay != null) {
			myLocationOverlay.CTLocation(curLoc, false);
		}
		mapView.getOverlays().add(myLocationOverlay);
		// FirstFixListener looks up the first fix only when no address is known yet.
		myLocationOverlay.runOnFirstFix(new FirstFixListener(this));
		// MapTouchListener returns false, so the map still handles the drag itself while the
		// release triggers a look-up of the new centre.
		mapView.setOnTouchListener(new MapTouchListener(this));
	}

	/** The fix the application's location overlay or else the platform's location service holds; null for none. */
	private GeoPoint deviceFix() {
		MyLocationOverlay overlay = ((VeltebexGlobalApplication) getApplication()).getLocationOverlay();
		if (overlay != null && overlay.getMyLocation() != null) {
			return overlay.getMyLocation();
		}
		Location fix = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
				.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		// Degrees are scaled to E5 ints the same way as the intent's coordinates;
		// getLastKnownLocation returns null when the passive provider holds no fix, which makes
		// this method return null.
		return fix == null ? null : new GeoPoint((int) (fix.getLatitude() * 100000), (int) (fix.getLongitude() * 100000));
	}

	private void initTitleBar() {
		titleBar = (MerchantTitleView) findViewById(R.id.title_bar);
		// The title is replaced only when the intent gave a type; without a merchant name that
		// line is hidden.
		if (!type.equals("")) {
			titleBar.setTitleText(type);
		}
		if (!merchantName.equals("")) {
			titleBar.setMerchantNameText(merchantName);
		} else {
			titleBar.setMerchantNameVisibility(View.GONE);
		}
		titleBar.setRightButton(R.drawable.btn_logout_selector, false);
	}

	private void initBottomBar() {
		bottomLayout = (RelativeLayout) findViewById(R.id.merchant_correction_bottom);
		updateProgressBar = (ProgressBar) bottomLayout
				.findViewById(R.id.updata_progressbar);
		addressGeocoderText = (TextView) bottomLayout
				.findViewById(R.id.address_geocoder);
		if (!address.equals("")) {
			addressGeocoderText.setText(address);
		}
		sendLocationButton = (Button) bottomLayout
				.findViewById(R.id.send_location);
		sendLocationButton.setOnClickListener(this);
		// Send starts gray and unclickable; MapCorrectionTaskHandler turns it blue and clickable
		// after a successful look-up and back to gray after a failed one.
		sendLocationButton.setBackgroundResource(R.drawable.btn_gray_selector);
		sendLocationButton.setTextColor(getResources()
				.getColor(R.color.gray));
		sendLocationButton.setClickable(false);
	}

	/**
	 * 调用接口提交指定地点名的地址数据
	 */
	private void submitOrReturn() {
		// With a merchant name, the chosen address is sent as request type 30 with the merchant
		// id, "2" and the device info head and tail; without a network nothing is sent and only a
		// toast is shown.
		if (!merchantName.equals("")) {
			if (CommTools.isNetworkAvailable(this)) {
				startRequest(30, ApiRequest.buildParams(this, dataStore
						.getMerchantId(), "2", null, null, address, null, null, null,
						null, null, null, null, null, DeviceInfo2.getDeviceInfoHead()
								+ DeviceInfo2.getDeviceInfoTail(), null, null, null, null),
						R.string.retrieve_pwd_please_wait);
			} else {
				ToastUtil.show(this, R.string.res_code_network_error);
			}

		} else {
			// Without a merchant name, the address is returned under "addname" and the coordinates
			// as doubles under "longitude" and "latitude" with RESULT_OK, and the screen closes.
			Intent intent = new Intent(MapCorrectionActivity.this, AddMerchantActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("addname", address);
			bundle.putDouble("longitude", longitude);
			bundle.putDouble("latitude", latitude);
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();

		}
	}

	/**
	 * Checks isShowing so it can run from both onDestroy and requestHandler whether or not the
	 * dialog is up.
	 */
	final void dismissProgress() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Public so MapScale can find the map by calling getMapView on its context through reflection.
	 */
	public MapView getMapView() {
		return mapView;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	
	@Override
	public void onClick(View v) {			
			switch (v.getId()) {
			case R.id.lt_station_content_map_zoomout:
				mapView.getController().zoomOut();
				mapView.invalidate();
				break;
			case R.id.lt_station_content_map_zoomin:
				mapView.getController().zoomIn();
				mapView.invalidate();
				break;
			case R.id.lt_station_content_map_mypos:
				// Every MyLocationOverlay on the map that has a fix is animated to in turn, so
				// with several the last one in the list decides.
				Iterator<Overlay> overlays = mapView.getOverlays().iterator();
				while (overlays.hasNext()) {
					Overlay overlay = overlays.next();
					if (overlay instanceof MyLocationOverlay) {
						if (((MyLocationOverlay) overlay).getMyLocation() != null) {
							mapView.getController().animateTo(
									((MyLocationOverlay) overlay)
											.getMyLocation());
							mapView.invalidate();
						}
					}
				}
				break;
			case R.id.send_location:
				submitOrReturn();				
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_correction_map);

		// Intent extras are read first because the title, bottom bar and map all read type,
		// merchantName, address and the coordinates; the progress dialog exists before any request
		// can show it.
		loadIntentExtras();
		initTitleBar();
		initProgressDialog();
		initBottomBar();
		initMap();

	}

	/**
	 * Location and compass updates stop while the screen is paused and restart in onResume;
	 * initMap already enabled them once before the first onResume.
	 */
	@Override
	protected void onPause() {
		myLocationOverlay.disableMyLocation();
		myLocationOverlay.disableCompass();
		super.onPause();
	}

	@Override
	protected void onResume() {
		myLocationOverlay.enableMyLocation();
		myLocationOverlay.enableCompass();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a showing dialog from outliving the activity.
		dismissProgress();
		super.onDestroy();
	}

	/**
	 * Looks up the place at a point (the map program's reverse geocoder) and hands itself, with the
	 * place or null, to taskHandler.
	 */
	static class ReverseGeocodeTask implements Runnable {
		private final MapCorrectionActivity activity;
		final GeoPoint point;
		PoiItem place;

		/**
		 * The Activity argument is cast to MapCorrectionActivity, so only this activity can be
		 * passed.
		 */
		ReverseGeocodeTask(Activity activity, GeoPoint point) {
			this.activity = (MapCorrectionActivity) activity;
			this.point = point;
		}

		@Override
		public void run() {
			// Runs on the worker thread; place may be null, which the handler treats as no
			// address, and the task itself is the message object so the handler can compare it
			// with pendingTask.
			place = new Geocoder().getFromLocation(point);
			activity.taskHandler.sendMessage(activity.taskHandler.obtainMessage(0, this));
		}
	}

	/** A looked-up point becomes the one to send, with the address of the place there, and Send is enabled. */
	static class MapCorrectionTaskHandler extends Handler {
		private final MapCorrectionActivity activity;

		MapCorrectionTaskHandler(MapCorrectionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			ReverseGeocodeTask task = (ReverseGeocodeTask) msg.obj;
			// Example: a drag starts task A and a second drag starts B; if A finishes after B was
			// started, A is not pendingTask and its result is dropped.
			if (task != activity.pendingTask) {
				return;
			}
			activity.updateProgressBar.setVisibility(View.GONE);
			// A failed look-up hides the spinner, shows the no-address text and disables Send, but
			// keeps the previous latitude, longitude and address fields.
			if (task.place == null) {
				activity.addressGeocoderText.setText(R.string.merchant_correction_no_address);
				activity.sendLocationButton.setBackgroundResource(R.drawable.btn_gray_selector);
				activity.sendLocationButton.setTextColor(activity.getResources().getColor(R.color.gray));
				activity.sendLocationButton.setClickable(false);
				return;
			}
			// E5 ints back to degrees as doubles, e.g. 3950000 becomes 39.5; the place's snippet
			// becomes the address that Send submits or returns.
			activity.latitude = task.point.getLatitudeE5() / 100000.0;
			activity.longitude = task.point.getLongitudeE5() / 100000.0;
			activity.address = task.place.getSnippet();
			activity.addressGeocoderText.setText(activity.address);
			activity.sendLocationButton.setBackgroundResource(R.drawable.btn_blue_selector);
			activity.sendLocationButton.setTextColor(activity.getResources().getColor(R.color.white));
			activity.sendLocationButton.setClickable(true);
		}
	}

	/** The server's answer to the correction: its message and close on success, else a failure toast. */
	static class MapCorrectionRequestHandler extends Handler {
		private final MapCorrectionActivity activity;

		MapCorrectionRequestHandler(MapCorrectionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the reply is shown, whatever its result.
			activity.dismissProgress();
			answer(activity, msg.getData());
		}

		/**
		 * Static and given the screen and the reply Bundle so OtherCorrectionActivity reuses it;
		 * result code 0 shows the server's message and closes the screen, any other code shows the
		 * generic failure text and keeps it open.
		 */
		static void answer(Activity screen, Bundle reply) {
			if (ApiRequest.getResultCode(reply) == 0) {
				ToastUtil.showMessage(screen, ApiRequest.getResultMessage(reply));
				screen.finish();
			} else {
				ToastUtil.show(screen, R.string.merchant_correction_customer_submit_faile);
			}
		}
	}

	/** The device's position; a tap on it takes that position as the merchant's. */
	static class CorrectionLocationOverlay extends MyLocationOverlay {
		private final MapCorrectionActivity activity;

		CorrectionLocationOverlay(Context context, Activity activity, MapView mapView) {
			super(context, mapView);
			this.activity = (MapCorrectionActivity) activity;
		}

		@Override
		protected boolean dispatchTap() {
			// Returns true so the tap is consumed; the point looked up is the overlay's current
			// location.
			activity.updateProgressBar.setVisibility(View.VISIBLE);
			activity.reverseGeocode(getMyLocation());
			return true;
		}
	}

	static class LocationChangedListener implements MyLocationOverlay.LocationChangedListener {
		private final MapCorrectionActivity activity;

		LocationChangedListener(MapCorrectionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLocationChangedListener(GeoPoint p) {
			// postInvalidate queues a redraw and may be called from a non-UI thread.
			activity.mapView.postInvalidate();
		}
	}

	/** A new merchant (no address given) is first placed at the first position fix. */
	static class FirstFixListener implements Runnable {
		private final MapCorrectionActivity activity;

		FirstFixListener(MapCorrectionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// address is non-empty when it came in the intent or after a successful look-up, and
			// then the first fix is not looked up.
			if (activity.address.equals("")) {
				activity.reverseGeocode(activity.myLocationOverlay.getMyLocation());
			}
		}
	}

	/** Where the map comes to rest after a drag is the point looked up. */
	static class MapTouchListener implements View.OnTouchListener {
		private final MapCorrectionActivity activity;

		MapTouchListener(MapCorrectionActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the finger's release starts a look-up, one per gesture; returning false lets
			// the map keep the event.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				activity.updateProgressBar.setVisibility(View.VISIBLE);
				activity.reverseGeocode(activity.mapView.getMapCenter());
			}
			return false;
		}
	}
}
