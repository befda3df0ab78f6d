/*
 * Runs a station-picking screen with three switchable panels: keyword search with stored history,
 * saved favourites, and a map with location and station overlays. onCreate reads the starting
 * centre from the launching intent, creates the StationHandler, and then builds the title bar,
 * panels and map through initUi. The panels, the map overlays, the city picker and the search
 * thread report back by sending numbered messages to that handler. Search keywords go into
 * SearchHistoryProvider, which loadHistory reads back newest first. On back, a non-null
 * markAddress is returned to the caller.
 */
package com.veltebex.lthandmap.station;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.elocal.VeltebexGlobalApplication;
import com.welnelio.elocal.R;
import com.welnelio.elocal.StationPointOverlay;
import com.welnelio.elocal.UserInfoHelper;
import com.welnelio.elocal.ui.LoadingDialog;
import com.welnelio.elocal.util.CommTools;
import com.veltebex.lthandmap.city.CityInfo;
import com.veltebex.lthandmap.city.CityListParser;
import com.veltebex.lthandmap.city.ProSelectActivity;
import com.veltebex.lthandmap.login.session.LoginSession;
import com.veltebex.lthandmap.sns.BookmarkAdapter;
import com.veltebex.lthandmap.sns.FavoriteDao;
import com.veltebex.lthandmap.sns.FavoriteItem;
import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.MapActivity;
import com.veltebex.mapapi.MapController;
import com.veltebex.mapapi.MapView;
import com.veltebex.mapapi.MyLocationOverlay;
import com.veltebex.mapapi.PoiItem;
import com.veltebex.mapapi.PoiSearch;
import com.renvelin.lbswm.content.SearchHistoryProvider;
import com.renvelin.lbswm.ui.HistoryAdapter;
import com.renvelin.lbswm.ui.HistoryViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StationActivity extends MapActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Non-clickable black button added as the bookmarks list footer; updateNoPoiHint shows it with
	 * a "no POI" text only when the favourites list is empty.
	 */
	private Button emptyFooter;

	final String busEditAction = "busedit";

	final String idColumn = "_id";

	final String busPointTable = "bus_point";

	/**
	 * Holds the intent's integer latitude in E5 units (degrees times 100000), kept as a float;
	 * initMap divides it by 1E5F to get degrees.
	 */
	private float centerLatitude;

	private float centerLongitude;

	MapView mapView;
	/** 存放地图中心点 */
	private GeoPoint center = new GeoPoint(0, 0);

	/** 包蕴地图 */
	private LinearLayout mapLayout;

	/** 收藏清单 */
	private LinearLayout bookmarksLayout;

	private ListView bookmarksList;

	/** 选择中心查询面板 */
	private LinearLayout searchLayout;

	/** 地图控制器 */
	private MapController mapController;

	/** 地图缩放按钮 */
	ImageButton zoomInButton, zoomOutButton;
	/** 当前所在的都会 */
	TextView cityView;

	/** 查询输入框 */
	AutoCompleteTextView searchEdit;

	/** 查询结果ListView */
	ListView searchResultList;

	/** 查询记录ListView */
	ListView historyList;

	/**
	 * Receives every numbered message this activity sends (7, 8, 9, 10, 11, 12), so it must exist
	 * before initUi runs.
	 */
	StationHandler handler;

	ProgressDialog progressDialog;

	private MyLocationOverlay myLocationOverlay;

	StationPointOverlay stationOverlay;

	private Intent intent;

	private boolean loaded = false;

	/**
	 * When non-null, onKeyDown returns this to the caller under "markaddress" when back is
	 * pressed.
	 */
	String markAddress;

	/**
	 * Sent to the city picker as "cityhz" and turned into the city code for search requests in
	 * buildUserInfo.
	 */
	String cityName;

	String districtName;

	/**
	 * Rebuilds the adapter from the favourites store on each call, so the list reflects the
	 * current stored items; the infoType is passed through to BookmarkAdapter.
	 */
	private void showBookmarks(int infoType) {
		List<Map<String, Object>> bookmarks = getBookmarkItems();
		// 增加提示信息
		updateNoPoiHint(bookmarks);
		BookmarkAdapter bookmarkAdapter = new BookmarkAdapter(bookmarks, this, infoType);
		bookmarksList.setAdapter(bookmarkAdapter);
	}

	/**
	 * Keyboard first, then history, then the search itself; an empty keyword skips the history
	 * write and leads to a toast in startSearch.
	 */
	private void search(String keyword) {
		// 搜寻前主动隐藏掉软键盘
		hideKeyboard();
		// 把要查询的值放入数据库
		saveSearchHistory(keyword);

		startSearch(keyword);
	}

	/**
	 * 更新提示信息
	 */
	private void updateNoPoiHint(List<Map<String, Object>> results) {
		// Null and empty lists are treated the same: the footer becomes visible with the hint
		// text.
		if (results == null || results.size() == 0) {
			emptyFooter.setVisibility(View.VISIBLE);
			emptyFooter.setText(R.string.sns_msg_no_poi);
		} else {
			emptyFooter.setText("");
			emptyFooter.setVisibility(View.GONE);
		}
	}

	private void initUi() {
		initTitleBar();

		initRadioGroup();
	}

	private void startCitySelect(int requestCode) {
		Intent openProIntent = new Intent(this, ProSelectActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("cityhz", cityName);
		bundle.putString("child", districtName);
		openProIntent.putExtras(bundle);
		startActivityForResult(openProIntent, requestCode);
	}

	/**
	 * Passes the point as message 12 so the handler receives the initial map centre.
	 */
	private void sendMapCenter(GeoPoint center) {
		Message msg = handler.obtainMessage();
		msg.what = 12;
		msg.obj = center;
		handler.sendMessage(msg);
	}

	/**
	 * 将查询的值存入数据库
	 * 
	 * @param content
	 *            查询的内容
	 */
	private void saveSearchHistory(final String content) {
		// Empty or null keywords are never stored.
		if (content == null || content.equals("")) {
			return;
		}
		Cursor c = null;
		try {
			c = getContentResolver().query(SearchHistoryProvider.CONTENT_URI, null,
					"content = ?", new String[] {
						content
					}, null);
			// An existing row with the same text is deleted before the insert below, so a repeated
			// keyword ends up as one fresh row instead of a duplicate.
			if (c != null && c.getCount() > 0) {
				getContentResolver().delete(SearchHistoryProvider.CONTENT_URI, "content = ?",
						new String[] {
							content
						});
			}
		} catch (Exception e) {

		} finally {
			if (c != null) {
				c.close();
			}
		}
		// The insert runs after the try block, so it still happens if the lookup or delete throws.
		ContentValues v = new ContentValues();
		v.put("content", content);
		getContentResolver().insert(SearchHistoryProvider.CONTENT_URI, v);
	}

	private void initTitleBar() {
		ImageButton goHome = (ImageButton) findViewById(R.id.app_main_go_home);
		goHome.setOnClickListener(this);

		// The title comes from the launching intent's "station_title" extra; a missing extra
		// leaves the title empty.
		String title = getIntent().getStringExtra("station_title");
		TextView titleText = (TextView) findViewById(R.id.app_main_title_txt);
		titleText.setText(title);
		cityView = (TextView) findViewById(R.id.lt_station_bar_city);
		cityView.setOnClickListener(this);
	}

	// 启动线程进行搜索
	private void startSearch(String strContent) {
		// Message 8 is sent before the empty check, so it goes out even when no search starts.
		handler.sendEmptyMessage(8);
		if (!"".equals(strContent)) {
			// SearchTask runs off the UI thread; the dialog is configured and shown before the
			// thread starts, with the keyword appended to its message.
			Thread thread = new Thread(new SearchTask(this, strContent));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getString(R.string.select_center_searching) + strContent);
			progressDialog.show();
			thread.start();
		} else {
			Toast.makeText(this, getString(R.string.select_center_input), Toast.LENGTH_SHORT).show();
		}// 如果查询内容为空，则给出提示
	}

	private void initRadioGroup() {
		initPanels();

		// The listener is attached before check(), so the initial selection of the search panel is
		// also reported to it.
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		radioGroup.setOnCheckedChangeListener(new RadioCheckListener(this));
		// 设置查询面板为首选项
		radioGroup.check(R.id.lt_station_search_radio_btn);
	}

	/**
	 * Search panel, bookmarks and map are built in that order; initMap needs the intent and centre
	 * fields that onCreate sets before calling initUi.
	 */
	private void initPanels() {
		initSearchPanel();
		initBookmarkPanel();
		initMap();
	}

	private void initSearchPanel() {
		searchLayout = (LinearLayout) findViewById(R.id.lt_station_search_content);
		searchEdit = (AutoCompleteTextView) findViewById(R.id.lt_station_search_bar_et);

		Button searchBtn = (Button) findViewById(R.id.lt_station_search_bar_bt);
		searchBtn.setOnClickListener(this);

		// 查询历史
		historyList = (ListView) findViewById(R.id.lt_station_search_histroykeylv);
		historyList.setOnItemClickListener(this);
		// 查询结果
		searchResultList = (ListView) findViewById(R.id.lt_station_search_searchresultlv);
		// 将查询的历史记录遍历出来
		loadHistory();
		searchResultList.setOnItemClickListener(this);
		// 加入检测查询键盘所反应的动作
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
	}

	/**
	 * Queries all stored keywords ordered by _id descending and binds them to the history list;
	 * any exception is swallowed and leaves the list as it was.
	 */
	final void loadHistory() {
		handler.sendEmptyMessage(7);
		Cursor c = null;
		try {
			c = getContentResolver().query(SearchHistoryProvider.CONTENT_URI,
					null,
					null,
					null, "_id DESC");
			if (c != null && c.getCount() > 0) {
				View footer;
				// The footer is inflated once and cached in the list's tag, so onClick can later
				// fetch the same view to remove it after the history is cleared.
				if (historyList.getTag() != null) {
					footer = (View) historyList.getTag();
				} else {
					// 清空历史记录
					footer = getLayoutInflater().inflate(R.layout.lt_station_content_search_stationhistorylist_footer, null);
					TextView clearHistoryTv = (TextView) footer.findViewById(R.id.lt_station_search_content_lv_footer_tv);
					clearHistoryTv.setOnClickListener(this);
					historyList.setTag(footer);
				}
				historyList.addFooterView(footer);
			}
			// The adapter is set even when the cursor is null or empty; the footer is only added
			// when rows exist.
			HistoryAdapter adapter = new HistoryAdapter(this, c, SearchHistoryProvider.CONTENT_URI, "content");
			historyList.setAdapter(adapter);
		} catch (Exception e) {

		}
	}

	private void initBookmarkPanel() {
		bookmarksLayout = (LinearLayout) findViewById(R.id.lt_station_bookmarks_content);
		bookmarksList = (ListView) findViewById(R.id.lt_station_bookmarks_lv);

		emptyFooter = new Button(this);
		emptyFooter.setBackgroundColor(getResources().getColor(android.R.color.black));
		emptyFooter.setClickable(false);
		bookmarksList.addFooterView(emptyFooter);
		bookmarksList.setOnItemClickListener(this);

		// Type 0 is the initial display mode handed to BookmarkAdapter.
		showBookmarks(0);
	}

	/**
	 * Copies each stored favourite into a map keyed id, name, city_name, address, lng and lat,
	 * which is the form BookmarkAdapter and the bookmark click message use.
	 */
	private List<Map<String, Object>> getBookmarkItems() {
		List<FavoriteItem> items = new FavoriteDao(this).getAll();
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (FavoriteItem item : items) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", item.getId());
			map.put("name", item.getName());
			map.put("city_name", item.getCityName());
			map.put("address", item.getAddress());
			map.put("lng", item.getLongitude());
			map.put("lat", item.getLatitude());
			list.add(map);
		}
		return list;
	}

	private void initMap() {
		mapLayout = (LinearLayout) findViewById(R.id.lt_station_map_content);

		mapView = (MapView) findViewById(R.id.lt_station_content_map_mapView);

		// Animates to the start point and sets the scale before the zoom and centre below are
		// applied.
		moveToInitialPoint();
		mapView.displayZoomControls(false);
		mapView.invalidate();
		mapController = mapView.getController();
		mapController.setZoom(11);
		mapController.setCenter(center);
		// The map controller reports to the same handler as the rest of the screen.
		mapController.setMessageHandler(handler);
		zoomOutButton = (ImageButton) findViewById(R.id.lt_station_content_map_zoomout);
		zoomOutButton.setOnClickListener(this);
		zoomInButton = (ImageButton) findViewById(R.id.lt_station_content_map_zoomin);
		zoomInButton.setOnClickListener(this);
		ImageButton myPositionButton = (ImageButton) findViewById(R.id.lt_station_content_map_mypos);
		myPositionButton.setOnClickListener(this);

		myLocationOverlay = new MyLocationOverlay(this, mapView);
		myLocationOverlay.setLoactionChangedListener(new LocationChangeListener(this));
		mapView.getOverlays().add(myLocationOverlay);
		myLocationOverlay.enableMyLocation();
		myLocationOverlay.enableCompass();
		// Seeds the location overlay with the intent centre converted from E5 units, e.g. 3990000
		// becomes 39.9 degrees; accuracy is copied from the application's overlay only when one
		// exists.
		Location location = new Location("CurrentActivity");
		float markerx = centerLatitude / 1E5F;
		float markery = centerLongitude / 1E5F;
		location.setLatitude(markerx);
		location.setLongitude(markery);
		if (((VeltebexGlobalApplication) getApplication()).getLocationOverlay() != null) {
			location.setAccuracy(((VeltebexGlobalApplication) getApplication()).getLocationOverlay()
					.getMyAccuracy());
		}
		location.setTime(System.currentTimeMillis());
		if (myLocationOverlay != null) {
			myLocationOverlay.CTLocation(location, false);
		}
		// The station overlay shares the handler, and the application's origin point, if set, is
		// drawn on it before the overlay is added to the map.
		stationOverlay = new StationPointOverlay(this, handler);
		if (((VeltebexGlobalApplication) getApplication()).getOriginPoint() != null) {
			stationOverlay.showOriginPoint(((VeltebexGlobalApplication) getApplication()).getOriginPoint(), mapView);
		}
		mapView.getOverlays().add(stationOverlay);
		mapView.invalidate();
	}

	/**
	 * 移动到初始点
	 */
	private void moveToInitialPoint() {
		// The application's origin point takes priority; otherwise the intent's E5 centre is used,
		// which is (0,0) when the extras are missing.
		GeoPoint initPoint;
		if (((VeltebexGlobalApplication) getApplication()).getOriginPoint() != null) {
			initPoint = new GeoPoint(((VeltebexGlobalApplication) getApplication()).getOriginPoint()
					.getLatitudeE5(),
					((VeltebexGlobalApplication) getApplication()).getOriginPoint().getLongitudeE5());
		} else {
			initPoint = new GeoPoint((int) centerLatitude, (int) centerLongitude);
		}

		mapView.getController().animateTo(initPoint);
		sendMapCenter(initPoint);

		// The scale defaults to 4 when the intent has no "station_map_scale" extra.
		int mapScale = intent.getIntExtra("station_map_scale", 4);
		mapView.state.setScale(mapScale);
	}

	/**
	 * 展示搜寻面板
	 */
	final void showSearchPanel() {
		searchLayout.setVisibility(View.VISIBLE);
		bookmarksLayout.setVisibility(View.GONE);
		mapLayout.setVisibility(View.GONE);
	}

	/**
	 * 展示收藏面板
	 */
	final void showHistoryPanel() {
		searchLayout.setVisibility(View.GONE);
		bookmarksLayout.setVisibility(View.VISIBLE);
		mapLayout.setVisibility(View.GONE);
		hideKeyboard();
	}

	/**
	 * 展示地图面板
	 */
	final void showBookmarkPanel() {
		searchLayout.setVisibility(View.GONE);
		bookmarksLayout.setVisibility(View.GONE);
		mapLayout.setVisibility(View.VISIBLE);
		hideKeyboard();
	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the search field's window token, so it relies on initSearchPanel having set
		// searchEdit.
		inputManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}

	/**
	 * 获得当前地图中心
	 */
	final GeoPoint getCurrentCenter() {
		// Returns the application's origin point when one is set, otherwise the live map centre.
		VeltebexGlobalApplication application = (VeltebexGlobalApplication) getApplicationContext();
		if (application.getOriginPoint() == null) {
			return mapView.getMapCenter();
		} else {
			return application.getOriginPoint();
		}
	}

	/**
	 * 初始化查询所需要的用户信息
	 */
	final PoiSearch.UserInfo buildUserInfo() {
		UserInfoHelper userInfo = new UserInfoHelper(this);
		String jsonText = userInfo.getJsonText();
		String serial = userInfo.getSerial();
		String mobileUUID = userInfo.getMobileUuid();
		// A logged-out user is sent as an empty account id instead of null.
		String accountId = LoginSession.getAccountId() == null ? "" : LoginSession.getAccountId();
		String cityCode = CommTools.getCityCode(this, cityName);
		return new PoiSearch.UserInfo(jsonText, serial, mobileUUID, accountId, cityCode);
	}

	/**
	 * Scans the parsed city list for the first city whose bounding box strictly contains the point
	 * in E5 units; a point exactly on a box edge does not match, and a null point, a failed parse
	 * or no match gives null.
	 */
	public String getCityName(GeoPoint gPt) {
		if (null == gPt) {
			return null;
		}
		ArrayList<CityInfo> cityList = loadCityList();
		int Longitude = gPt.getLongitudeE5();
		int Latitude = gPt.getLatitudeE5();
		if (cityList != null) {
			for (int i = 0; i < cityList.size(); i++) {
				if (Longitude > cityList.get(i).minLongitude
						&& Longitude < cityList.get(i).maxLongitude
						&& Latitude > cityList.get(i).minLatitude
						&& Latitude < cityList.get(i).maxLatitude) {

					return cityList.get(i).name;
				}
			}
		}

		return null;

	}

	public ArrayList loadCityList() {
		XmlResourceParser parser = getResources().getXml(R.xml.ltcitylist);
		CityListParser cityparser = new CityListParser(parser);
		// parse() returning 0 means success; any other value gives null, which getCityName treats
		// as no match.
		ArrayList list = (0 == cityparser.parse()) ? cityparser.getCityList() : null;
		parser.close();
		return list;
	}

	public MapView getMapView() {
		return mapView;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lt_station);

		intent = getIntent();
		// Missing extras default to 0, which leads to a (0,0) start point when no origin point is
		// set.
		centerLatitude = intent.getIntExtra("station_map_center_latitude", 0);
		centerLongitude = intent.getIntExtra("station_map_center_longitude", 0);

		handler = new StationHandler(this, this);
		progressDialog = new LoadingDialog(this);

		initUi();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_main_go_home:
			try {
				// Runs the back-key path first so markAddress, if set, is placed in the result
				// before finish(); exceptions are swallowed.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_BACK));
				finish();
			} catch (Exception err) {

			}
			break;
		case R.id.lt_station_bar_city:
			// 1029 is the request code onActivityResult checks for the city picker's reply.
			startCitySelect(1029);
			break;
		case R.id.lt_station_search_content_lv_footer_tv:
			// Deletes every stored keyword and removes the cached footer, so the clear link
			// disappears with the history.
			getContentResolver().delete(SearchHistoryProvider.CONTENT_URI, null, null);
			View footer = (View) historyList.getTag();
			historyList.removeFooterView(footer);
			break;
		case R.id.lt_station_search_bar_bt:
			// Trims the field, so a keyword of only spaces counts as empty.
			String strContent = searchEdit.getText().toString().trim();
			search(strContent);
			break;
		case R.id.lt_station_content_map_zoomout:
			mapView.getController().zoomOut();
			mapView.invalidate();
			break;
		case R.id.lt_station_content_map_zoomin:
			mapView.getController().zoomIn();
			mapView.invalidate();
			break;
		case R.id.lt_station_content_map_mypos:
			// Recentres on every MyLocationOverlay in the list that has a fix; without a fix the
			// map does not move.
			for (Object o : mapView.getOverlays()) {
				if (o instanceof MyLocationOverlay) {
					MyLocationOverlay mylocation = (MyLocationOverlay) o;
					if (mylocation.getMyLocation() != null) {
						mapView.getController().animateTo(mylocation.getMyLocation());
						mapView.invalidate();
					}
				}
			}
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Message msg;

		switch (requestCode) {
		// Only the city picker's reply is handled; its extras are forwarded as message 11 whatever
		// the result code, and a null intent, such as after cancel, is ignored.
		case 1029:
			if (data != null) {
				Bundle b = data.getExtras();
				msg = handler.obtainMessage();
				msg.what = 11;
				msg.obj = b;
				handler.sendMessage(msg);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lt_station_search_histroykeylv:
			// Copies the tapped history keyword into the search box and moves the cursor to its
			// end without starting a search.
			HistoryViewHolder viewHolder = (HistoryViewHolder) view.getTag();
			String keyString = (String) viewHolder.textView.getText();
			searchEdit.setText(keyString);
			Editable editable = searchEdit.getText();
			Selection.setSelection(editable, editable.length());
			break;
		case R.id.lt_station_search_searchresultlv:
			// The tapped search result goes to the handler as message 9.
			PoiItem item = (PoiItem) parent.getAdapter().getItem(position);
			Message msg = new Message();
			msg.what = 9;
			msg.obj = item;
			handler.sendMessage(msg);
			break;
		case R.id.lt_station_bookmarks_lv:
			// The tapped favourite map built by getBookmarkItems goes to the handler as message
			// 10.
			@SuppressWarnings("unchecked")
			Map<String, Object> bookMark = (Map<String, Object>) parent.getAdapter().getItem(
					position);
			Message bookmarkMsg = new Message();
			bookmarkMsg.what = 10;
			bookmarkMsg.obj = bookMark;
			handler.sendMessage(bookmarkMsg);
		default:
			break;
		}
	}

	/**
	 * 监听返回按钮的动作，返回标记的地址
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set but the key is still passed to the superclass, so back keeps its
		// normal behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && markAddress != null) {
			Intent data = new Intent();
			data.putExtra("markaddress", markAddress);
			setResult(101, data);

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Location updates and the compass are turned off while the activity is paused; onResume
		// turns them back on.
		myLocationOverlay.disableCompass();
		myLocationOverlay.disableMyLocation();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		myLocationOverlay.enableMyLocation();
		myLocationOverlay.enableCompass();
	}

}
