/*
 * Lets the user pick an address by panning a map. Whenever the camera stops, the center point is
 * reverse-geocoded on a worker thread, and the result goes back through mHandler to update the
 * address and city labels. The map starts at the location passed under "default_location_key" and
 * can be re-centered on a city chosen in ChangeCityActivity. Confirming returns the selected
 * LocationInfo under "Location". curLocation holds the latest requested point and
 * mIsGeocoderSuccess records whether its address has arrived; confirming needs both. Each
 * lifecycle call is forwarded to the MapView.
 */
package com.welnelio.elocal;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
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
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.search.geocoder.Geocoder;
import com.welnelio.elocal.model.CityInfo;
import com.welnelio.elocal.model.LocationInfo;

import java.util.List;

public class AddressSelectActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQ_CODE_CHANGE_CITY_ID = 2;
	private LocationInfo mDefaultLocInfo;
	private LocationInfo curLocation;
	private TextView mTvAddress;
	private TextView mTvChangeCity;
	private View mViewChangeCity;
	private ImageView mImgRefresh;
	private boolean mIsGeocoderSuccess;
    private MapView mapView;
    private AMap aMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_select);

        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
       
		mViewChangeCity = findViewById(R.id.layoutChangeCity);
		mTvChangeCity = (TextView) findViewById(R.id.tvChangeCity);
		mImgRefresh = (ImageView) findViewById(R.id.imgRefresh);
		
        aMap = mapView.getMap();        
        mTvAddress = (TextView) findViewById(R.id.tvAddress);

		findViewById(R.id.btnOk).setOnClickListener(this);

		mDefaultLocInfo = (LocationInfo) getIntent().getSerializableExtra("default_location_key");

		setDefaultMapCenter();
		
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener(){

			@Override
			public void onCameraChange(CameraPosition position) {
			}
			@Override
			public void onCameraChangeFinish(CameraPosition position) {
				// Only the final resting position is geocoded, not every intermediate step while
				// the map moves.
				reverseGeocode(position.target);
			}
		});

		mViewChangeCity.setOnClickListener(this);
		mImgRefresh.setOnClickListener(this);
	}

	private final int GEOCODE_SUCCESS = 1;
	private Thread geocoderThread;
	/**
	 * Sets the label to loading and clears the success flag, then looks up the address on a new
	 * thread. An earlier lookup that is still running is interrupted; any result it still posts is
	 * dropped by the identity check in mHandler.
	 */
	private void reverseGeocode(final LatLng location) {
		if (location == null) {
			return;
		}
		mTvAddress.setText("加载中...");
		mIsGeocoderSuccess = false;

		if (geocoderThread != null && geocoderThread.isAlive()) {
			geocoderThread.interrupt();
		}
		final LocationInfo info = new LocationInfo();
		info.setLatitude(location.latitude);
		info.setLongitude(location.longitude);
		// The new object is published before the thread starts so mHandler can recognise stale
		// results: once a pan to point B has replaced curLocation, a lookup for point A is
		// ignored.
		curLocation = info;
		geocoderThread = new Thread() {

			@Override
			public void run() {

				String subLoc = null;
				String loc = null;
				String detail = null;
				String province = null;
				Geocoder geocoder = new Geocoder(AddressSelectActivity.this);
				
				try {
					List<Address> addresses = geocoder.getFromLocation(
							location.latitude, location.longitude, 1);
					if (addresses != null && addresses.size() > 0) {
						Address address = addresses.get(0);
						subLoc = address.getSubLocality();
						loc = address.getLocality();
						detail = address.getFeatureName();
						province = address.getAdminArea();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// If neither city nor district is found, nothing is posted, so the label keeps its
				// loading text and confirming stays blocked.
				if (subLoc == null && loc == null) {
					return;
				}
				// Parts are joined without separators in city, district, feature order, so city
				// "A", no district and feature "C" give "AC".
				String curAddress = "";
				curAddress += loc == null ? "" : loc;
				curAddress += subLoc == null ? "" : subLoc;
				curAddress += detail == null ? "" : detail;
				if(curAddress.equals("")){
					return;
				}
				info.setCityName(loc);
				info.setAddress(curAddress);
				info.setProvinceName(province);

				// The worker thread must not touch views, so the filled info is handed to the main
				// thread through mHandler.
				mHandler.obtainMessage(GEOCODE_SUCCESS, info).sendToTarget();
			}
		};
		geocoderThread.start();
	}

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutChangeCity:
			Intent i = new Intent(mContext, ChangeCityActivity.class);
			startActivityForResult(i, REQ_CODE_CHANGE_CITY_ID);
			break;

		case R.id.imgRefresh:
			setDefaultMapCenter();
			break;

		case R.id.btnOk:

			// A zero latitude or longitude counts as no selection, the same rule
			// setDefaultMapCenter applies.
			if (curLocation == null || curLocation.getLatitude() == 0
					|| curLocation.getLongitude() == 0) {
				Toast.makeText(mContext, "请先选择地址再提交", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (mIsGeocoderSuccess) {
				Intent data = new Intent();
				data.putExtra("Location", curLocation);
				setResult(Activity.RESULT_OK, data);
				finish();
			} else {
				Toast.makeText(mContext, "正在获取地址中，请稍后再提交", Toast.LENGTH_SHORT)
						.show();
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Runs on the main thread. msg.obj is compared with curLocation by identity, not by value, so
	 * only the most recent lookup updates the labels.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GEOCODE_SUCCESS:
				if (msg.obj != curLocation) {
					break;
				}

				mIsGeocoderSuccess = true;
				mTvAddress.setText(curLocation.getAddress());
				mTvChangeCity.setText(curLocation.getCityName());
				break;

			default:
				break;
			}
		}

	};

	private void setDefaultMapCenter() {
		// Does nothing without a default location or when either coordinate is 0; otherwise it
		// shows the default city name and centers the map at zoom 12.
		if (mDefaultLocInfo == null || mDefaultLocInfo.getLatitude() == 0
				|| mDefaultLocInfo.getLongitude() == 0) {
			return;
		}
		mTvChangeCity.setText(mDefaultLocInfo.getCityName());
		LatLng latlng = new LatLng(mDefaultLocInfo.getLatitude(),
				mDefaultLocInfo.getLongitude());
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
		updateMapCenter(latlng, 12f);
	}

	private void updateMapCenter(LatLng latLng, float zoom) {
		
		// -1 is a sentinel meaning keep the current zoom; bearing and tilt are reset to 0 in both
		// branches.
		if(zoom == -1){
			float currentZoom = aMap.getCameraPosition().zoom;
			CameraPosition cameraPosition = new CameraPosition.Builder()
			.target(latLng).zoom(currentZoom).bearing(0).tilt(0)
			.build();            
			aMap.moveCamera(CameraUpdateFactory
			.newCameraPosition(cameraPosition));
		}else{
			CameraPosition cameraPosition = new CameraPosition.Builder()
			.target(latLng).zoom(zoom).bearing(0).tilt(0)
			.build();            
			aMap.moveCamera(CameraUpdateFactory
			.newCameraPosition(cameraPosition));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_CODE_CHANGE_CITY_ID:
			if (resultCode == Activity.RESULT_OK && data != null) {
				CityInfo city = (CityInfo) data
						.getSerializableExtra("CityInfo");
				mTvChangeCity.setText(city.getCityName());

				// GpsY is used as latitude and GpsX as longitude; passing -1 keeps the current
				// zoom level.
				LatLng latlng = new LatLng(city.getGpsY(),
						city.getGpsX());
				updateMapCenter(latlng, -1);
			}
			break;

		default:
			break;
		}
	}

}
