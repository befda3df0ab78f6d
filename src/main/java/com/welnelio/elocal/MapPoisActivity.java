/*
 * Shows one page of nearby points of interest as numbered markers on an AMap map, with a bottom
 * panel for the selected point. onCreate sets up the map and calls startSearch, which clears the
 * map and runs GetDataTask to fetch the page in mPageIndex. Its result feeds showPois, which draws
 * the markers, selects the first one and fits the camera. Each marker's title holds its index into
 * mDataList, and marker clicks, the info window list and showPoiDetail all map markers back to
 * items through it. Paging buttons, refresh and login-gated booking call back into startSearch or
 * the booking screen.
 */
package com.welnelio.elocal;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.welnelio.elocal.adapter.MapInfoWindowListAdapter;
import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.model.LbsItem;
import com.welnelio.elocal.model.LocationInfo;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.util.LoginUtil;
import com.welnelio.elocal.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class MapPoisActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * Request code for the login screen, so onActivityResult knows to continue into booking once
	 * login succeeds.
	 */
	private static final int REQ_CODE_RESTAURANT_BOOKING_LOGIN = 1;

	/**
	 * Search radius passed to the server as text; GetDataTask uses "0.5" when the launching intent
	 * gave none.
	 */
	private String mDistance;

	private MapView mapView;
	private View mViewBottom;
	private Button mBtnPagePre;
	private Button mBtnPageNext;
	private ImageView mImgRefresh;
	
	private AMap aMap;

	private List<LbsItem> mDataList;
	/**
	 * Page number, starting at 1, sent with each request and changed only by the refresh and
	 * paging clicks.
	 */
	private int mPageIndex = 1;
	/**
	 * Stays 0 until the first non-empty result, so updatePagerUI hides the next button before any
	 * data arrives.
	 */
	private int mTotalPages;
	/**
	 * Item shown in the bottom panel; click handlers read it when clicked, so they always act on
	 * the latest selection.
	 */
	private LbsItem mCurrentData;

	private LocationInfo mCenterPoi;

	private GetDataTask mGetDataTask;
	
	private Marker mLastClickMarker;	//上次点击的Marker，在点击其它Marker时恢复成蓝色
	
	private List<Marker> mAllPoiMarkerList = new ArrayList<Marker>();	//所有的Marker列表
	private List<Marker> mCurrentSamePoiMarkerList;		//当前点击的Marker位于同一个位置的Marker列表，由于可能有两个点在同一位置，导致影响点击响应

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.map_pois);

		mDistance = getIntent().getStringExtra("Distance");

		// mapView.onCreate must run before initMap, because initMap calls getMap on this view.
		mapView = (MapView) findViewById(R.id.map);
		mViewBottom = findViewById(R.id.bottom);
		mBtnPagePre = (Button) findViewById(R.id.btnPagePre);
		mBtnPageNext = (Button) findViewById(R.id.btnPageNext);
		mImgRefresh = (ImageView)findViewById(R.id.imgRefresh);
		
		/**
		 * 设置amap属性
		 */
		mapView.onCreate(savedInstanceState);
		initMap();

		mImgRefresh.setOnClickListener(this);
		mBtnPagePre.setOnClickListener(this);
		mBtnPageNext.setOnClickListener(this);
		mViewBottom.setOnClickListener(this);
		
		startSearch();
	}

	/**
	 * Launches this screen with the given radius, stored under the same "Distance" key that
	 * onCreate reads.
	 */
	public static void start(Context context, String distance) {
		Intent it = new Intent(context, MapPoisActivity.class);
		it.putExtra("Distance", distance);
		context.startActivity(it);
	}

	/**
	 * 开始搜索
	 */
	private void startSearch() {
		
		// aMap.clear also removes the GPS marker, so it is added again below before the new page
		// is fetched.
		updatePagerUI();
		aMap.clear();
		
		LocationInfo gpsLoc = ((CTApplication)MapPoisActivity.this.getApplication()).getLocation();
		if (gpsLoc != null) {
			LatLng gpsPos = new LatLng(gpsLoc.getLatitude(), gpsLoc.getLongitude());
			aMap.addMarker(new MarkerOptions().position(gpsPos).icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_gps)));
		}

		// Cancels a fetch still in progress so an older page cannot overwrite a newer one when it
		// finishes.
		if (mGetDataTask != null
				&& mGetDataTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetDataTask.cancel(true);
		}

		mGetDataTask = new GetDataTask();
		mGetDataTask.execute();
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {

		if (aMap == null) {
			aMap = mapView.getMap();
		}
		
		LocationInfo gpsLoc = ((CTApplication)MapPoisActivity.this.getApplication()).getLocation();
		if (gpsLoc != null) {
			LatLng gpsPos = new LatLng(gpsLoc.getLatitude(), gpsLoc.getLongitude());
			aMap.addMarker(new MarkerOptions().position(gpsPos).icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_gps)));
		}

		
		// The camera starts at the location from CommTools at zoom 15; showPois moves it again
		// once items are loaded.
		mCenterPoi = CommTools.getCurrentLocation(mContext);
		LatLng pos = new LatLng(mCenterPoi.getLatitude(), mCenterPoi.getLongitude());
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 15));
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
	
	private void showPois() {

		// Only the marker list is reset here; the map itself was already cleared by startSearch.
		mAllPoiMarkerList.clear();
		
		for (int i = 0; i < mDataList.size(); i++) {
			LbsItem item = mDataList.get(i);
			LatLng pos = new LatLng(item.lat, item.lng);
			// The title is the item index as text, e.g. "0" for the first item; every click path
			// parses it back to find the item and its icon.
			Marker marker = aMap.addMarker(new MarkerOptions().position(pos)
					.title("" + i)
					.icon(getMarkerBlue(i))
					.perspective(true).draggable(true));
			mAllPoiMarkerList.add(marker);
			
			//默认显示第一个POI
			if(i == 0) {
				showPoiDetail(marker);
			}
		}

		//重置默认的infoWindow
		aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
			@Override
			public View getInfoWindow(Marker marker) {
				// Lists every item at the clicked spot as "n.name" with n counted from 1; choosing
				// a row selects that marker and closes the window.
				View infoWindow = getLayoutInflater().inflate(R.layout.map_info_window, null);
				ListView lv = (ListView)infoWindow.findViewById(R.id.lv);
				List<String> data = new ArrayList<String>();
				for(Marker m:mCurrentSamePoiMarkerList) {
					int index = Integer.parseInt(m.getTitle());
					LbsItem item = mDataList.get(index);
					data.add(index+1 + "." + item.name);
				}
				MapInfoWindowListAdapter adapter = new MapInfoWindowListAdapter(mContext, data);
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
						Marker marker = mCurrentSamePoiMarkerList.get(pos);
						showPoiDetail(marker);
						marker.hideInfoWindow();
					}
				});
				return infoWindow;
			}

			@Override
			public View getInfoContents(Marker marker) {
				return null;
			}
		});
		
		// marker 对象被点击时回调的接口
		// 返回 true 则表示接口已响应事件，否则返回false
		aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// The GPS marker has no title and no POI behind it.
				if(marker.getTitle() == null)
					return true;
				// The returned list includes the clicked marker itself, so a size of 2 or more
				// means another point shares its position.
				mCurrentSamePoiMarkerList = getSamePoiMarkers(marker);
				
				//同一位置有多个POI时，用infoWindow列表显示
				if(mCurrentSamePoiMarkerList != null && mCurrentSamePoiMarkerList.size() >= 2) {
					marker.showInfoWindow();
				}
				// Clicking the marker that is already selected skips showPoiDetail, so its icon
				// and panel are not rebuilt.
				if(mLastClickMarker == null || !mLastClickMarker.equals(marker))
					showPoiDetail(marker);
				return true;
			}
		});
		
		//地图点击时，隐藏底部View
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latlng) {
				mViewBottom.setVisibility(View.GONE);
				
				//在前一次点击后，点击地图使前一次的点变成蓝色
				if(mLastClickMarker != null) {
					// Only POI markers can be in mLastClickMarker, because GPS marker clicks
					// return early, so parsing the title here is valid.
					int index = Integer.parseInt(mLastClickMarker.getTitle());
					mLastClickMarker.setIcon(getMarkerBlue(index));
					if(mLastClickMarker.isInfoWindowShown())
						mLastClickMarker.hideInfoWindow();
					mLastClickMarker = null;
				}
			}
		});

		updateMapPosZoom();
	}
	
	/**
	 * Compares positions for exact equality, so points only slightly apart are not grouped.
	 */
	private List<Marker> getSamePoiMarkers(Marker marker){
		List<Marker> list = new ArrayList<Marker>();
		for(Marker m:mAllPoiMarkerList) {
			if(m.getPosition().equals(marker.getPosition())) {
				list.add(m);
			}
		}
		return list;
	}

	/**
	 * 调整缩放级别以在所有POI点在同一屏幕显示
	 */
	private void updateMapPosZoom() {
		// Needs at least one item; GetDataTask calls showPois only for a non-empty list. Several
		// items fit the camera to their bounds with 10 pixels of padding, one item centers at zoom
		// 15.
		if (mDataList.size() > 1) {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (int i = 0; i < mDataList.size(); i++) {
				LbsItem item = mDataList.get(i);
				LatLng pos = new LatLng(item.lat, item.lng);
				builder.include(pos);
			}
			LatLngBounds bounds = builder.build();
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
		} else {
			LbsItem item = mDataList.get(0);
			LatLng pos = new LatLng(item.lat, item.lng);
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pos, 15));
		}
	}

	private BitmapDescriptor getMarkerBlue(int index) {
		TypedArray poiBlue = getResources().obtainTypedArray(R.array.poi_items_blue);
		// The item index picks the icon from the resource array; 0 is the default when that entry
		// has no resource.
		int res = poiBlue.getResourceId(index, 0);
		poiBlue.recycle();

		return BitmapDescriptorFactory.fromResource(res);
	}

	private BitmapDescriptor getMarkerRed(int index) {
		TypedArray poiRed = getResources().obtainTypedArray(R.array.poi_items_red);
		int res = poiRed.getResourceId(index, 0);
		poiRed.recycle();

		return BitmapDescriptorFactory.fromResource(res);
	}

	/**
	 * 显示地址、图标等POI详细信息
	 */
	private void showPoiDetail(Marker marker) {
		
		//显示POI详细控件
		mViewBottom.setVisibility(View.VISIBLE);
		
		//将上次点击的Marker恢复成蓝色
		if(mLastClickMarker != null) {
			int index = Integer.parseInt(mLastClickMarker.getTitle());
			mLastClickMarker.setIcon(getMarkerBlue(index));
			if(mLastClickMarker.isInfoWindowShown())
				mLastClickMarker.hideInfoWindow();
		}
		mLastClickMarker = marker;
		
		int index = Integer.parseInt(marker.getTitle());
		marker.setIcon(getMarkerRed(index));

		//获取当前Item
		LbsItem item = mDataList.get(index);
		mCurrentData = item;

		//获取控件
		TextView tvName = (TextView) findViewById(R.id.tv_name);
		TextView tvAddr = (TextView) findViewById(R.id.tv_address);
		
		ImageView imgPhone = (ImageView)findViewById(R.id.imgPhone);
		TextView tvPhone = (TextView)findViewById(R.id.tvPhone);
		
		ImageView imgActive = (ImageView) findViewById(R.id.imgActive);
		ImageView imgBooking = (ImageView) findViewById(R.id.imgBooking);
		ImageView imgCoupon = (ImageView) findViewById(R.id.imgCoupon);
		
		View btnTel = findViewById(R.id.btn_tel);
		View btnGo = findViewById(R.id.btn_go);

		//显示Item详细内容
		tvName.setText(index + 1 + "." + item.name);
		tvAddr.setText(item.addr);

		// Each flag counts as on only when it is exactly "1"; null or any other value hides the
		// badge.
		if (item.activeFlag != null && item.activeFlag.equals("1")) {
			imgActive.setVisibility(View.VISIBLE);
		} else {
			imgActive.setVisibility(View.GONE);
		}

		if (item.bookingFlag != null && item.bookingFlag.equals("1")) {
			imgBooking.setVisibility(View.VISIBLE);
		} else {
			imgBooking.setVisibility(View.GONE);
		}

		if (item.couponFlag != null && item.couponFlag.equals("1")) {
			imgCoupon.setVisibility(View.VISIBLE);
		} else {
			imgCoupon.setVisibility(View.GONE);
		}
		
		// A bookable item turns the phone button into a booking button that asks for login first;
		// otherwise it dials the number, or is disabled with no listener when the number is null
		// or empty.
		if (item.bookingFlag != null && item.bookingFlag.equals("1")) {
			//可订餐时显示“订餐”
			imgPhone.setImageResource(R.drawable.icon_orders);
			tvPhone.setTextColor(mContext.getResources().getColor(R.color.gray));
			btnTel.setBackgroundResource(R.drawable.bg_loc_item_selecter);
			tvPhone.setText("订餐");
			btnTel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (LoginUtil.isLogin(mContext)) {
						startRestaurantBooking();
					}
					else {
						mContext.startActivityForResult(new Intent(mContext,
								LoginActivity.class),
								REQ_CODE_RESTAURANT_BOOKING_LOGIN);
					}
				}
			});
		}
		else {
			imgPhone.setImageResource(R.drawable.icon_tel);
			tvPhone.setText("电话");
			if(item.tel != null && !"".equals(item.tel)) {
				btnTel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommTools.callPhone(mContext, mCurrentData.tel);
					}
				});
				imgPhone.setImageResource(R.drawable.icon_tel);
				tvPhone.setTextColor(mContext.getResources().getColor(R.color.gray));
				btnTel.setBackgroundResource(R.drawable.bg_loc_item_selecter);
			}
			else {
				btnTel.setOnClickListener(null);
				imgPhone.setImageResource(R.drawable.icon_notel);
				tvPhone.setTextColor(mContext.getResources().getColor(R.color.gray_disable));
				btnTel.setBackgroundResource(R.color.transparent);
			}
		}

		btnGo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RouteActivity.start(mContext, mCurrentData);
			}
		});
		
	}

	/**
	 * 更新翻页按钮
	 */
	private void updatePagerUI() {
		
		// Example: page 1 of 3 hides previous and shows next; page 3 of 3 shows previous and hides
		// next.
		if (mPageIndex <= 1) {
			mBtnPagePre.setVisibility(View.INVISIBLE);
		}

		if (mPageIndex < mTotalPages) {
			mBtnPageNext.setVisibility(View.VISIBLE);
		}

		if (mPageIndex >= mTotalPages) {
			mBtnPageNext.setVisibility(View.INVISIBLE);
		}

		if (mPageIndex > 1) {
			mBtnPagePre.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom:
			// Tapping the bottom panel opens details for the item currently shown in it.
			CommTools.startDetail(mContext, mCurrentData.id);
			break;
		
		case R.id.imgRefresh:
			// Refresh always returns to the first page before searching again.
			mPageIndex = 1;
			startSearch();
			break;
			
		case R.id.btnPagePre:
			// The bounds checks stop paging below 1 or past mTotalPages.
			if (mPageIndex > 1) {
				mPageIndex--;
				startSearch();
			}
			break;

		case R.id.btnPageNext:
			if (mPageIndex < mTotalPages) {
				mPageIndex++;
				startSearch();
			}
			break;

		default:
			break;
		}

	}

	private void startRestaurantBooking() {
		Intent bookingIntent = new Intent(mContext,
				RestaurantBookingActivity.class);
		// The id without its first two characters is sent as the restaurant id, so ids are
		// expected to be at least two characters long.
		bookingIntent.putExtra("restaurantId", mCurrentData.id.substring(2));
		mContext.startActivity(bookingIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_CODE_RESTAURANT_BOOKING_LOGIN:
			// Booking continues only when the login request returns RESULT_OK; a cancelled login
			// does nothing.
			if (resultCode == RESULT_OK) {
				startRestaurantBooking();
			}
			break;
		default:
			break;
		}
	}

	private class GetDataTask extends AsyncTask<Void, Void, DataSet<LbsItem>> {
		MyProgressDialog mPd;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown on the UI thread before the fetch and dismissed in onPostExecute
			// whatever the result.
			mPd = MyProgressDialog.show(mContext, "加载中...");
		}
		
		@Override
		protected DataSet<LbsItem> doInBackground(Void... params) {
			if(mDistance == null) {
				mDistance = "0.5";
			}
			// Reads mPageIndex when the task runs, so the page fetched is the one set just before
			// startSearch.
			return Accessor.getMapList(mContext, mDistance, mPageIndex);
		}

		@Override
		protected void onPostExecute(DataSet<LbsItem> result) {
			super.onPostExecute(result);
			if (result != null) {
				// A null or empty result keeps the previous mDataList and page count, and no
				// markers are drawn, since startSearch already cleared the map.
				if (result.getList() != null && result.getList().size() > 0) {
					mDataList = result.getList();
					// This assumes ten rows per page, rounded up: 25 rows give 3 pages, 20 give 2.
					mTotalPages = (result.getRowCount() + 9) / 10;

					updatePagerUI();
					
					if(mDataList != null && mDataList.size() > 0) {
						showPois();
					}
				}
			}
			if(mPd != null) {
				mPd.dismiss();
			}
		}
	}
}
