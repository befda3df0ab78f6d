/*
 * Shows the bus and driving route search form, with start and end text boxes, city buttons and
 * buttons to locate points, swap ends or pick a search mode. onCreate reads the city and the
 * search state from the intent extras and from the application object, where the start, end and
 * route points are shared across screens. It then either opens the plan list at once or resolves a
 * missing start or end point, or starts a bus or driving search, when the extras ask for it. Typed
 * places are stored as history rows in a local SQLite table and offered as auto-complete
 * suggestions. Each search runs on its own thread under a spinner dialog, and BusEditHandler
 * receives the work of the tasks.
 */
package com.veltebex.lthandmap.bussearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;

import com.welnelio.elocal.VeltebexGlobalApplication;
import com.welnelio.elocal.R;
import com.veltebex.lingtumap.constants.Constant;
import com.welnelio.elocal.ui.LoadingDialog;
import com.veltebex.lthandmap.db.BusEditDbHelper;
import com.veltebex.lthandmap.city.CityInfo;
import com.veltebex.lthandmap.city.CityListParser;
import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.MyLocationOverlay;
import com.veltebex.mapapi.PoiPagedResult;
import com.renvelin.ads.csdata.AdsLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class BusEditActivity extends Activity {
	/**
	 * @Fields extras :Intent传入的数据
	 */
	Bundle extras;
	/**
	 * String resource used as the title of the items dialog built by showItemsDialog.
	 */
	int titleResId;
	private Button transitButton = null;
	private Button drivingButton = null;
	private ImageButton beginButton, endButton, swapButton;

	AutoCompleteTextView beginInput = null;
	AutoCompleteTextView endInput = null;
	private BusEditDbHelper dbHelper = null;
	SQLiteDatabase database = null;
	final String idColumn = "_id";
	final String pointColumn = "bus_point";
	final String tableName = "busedit";
	/**
	 * Place history from the busedit table, newest first after loadBusPoints, or pending rows to
	 * insert before saveBusPoints.
	 */
	Vector busPoints;
	ArrayAdapter suggestAdapter = null;
	/**
	 * Dialog choices: the first slots are copies of routeOptions, and any extra slots added by
	 * resizeItems stay null until filled.
	 */
	String[] items;
	String[] routeOptions;
	/**
	 * Created with the activity, so the search tasks can send results back through it as soon as
	 * they start.
	 */
	Handler handler = new BusEditHandler(this);
	LoadingDialog progressDialog = null;
	PoiPagedResult poiResult;
	GeoPoint startPoint, endPoint;
	String cityPy = null;
	String cityName;
	private String cityHz = null;
	String childCity;
	String beginText = "";
	String endText = "";
	/**
	 * Read from the "type" extra in onCreate; 10 and 11 ask for an automatic point lookup or route
	 * search on entry.
	 */
	int searchType = 0;
	int routeMode = 0;
	// 所有的城市按钮
	private Button cityBeginButton = null;
	private Button cityEndButton = null;
	// 起点城市
	private String startCity = null;
	// 起点城市拼音
	String startCityPinyin = null;
	// 终点城市
	private String endCity = null;
	// 终点城市拼音
	String endCityPinyin = null;
	AlertDialog dialog;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lt_bus);
		extras = getIntent().getExtras();
		// The city from the extras can be replaced by locateCity below when the map center falls
		// inside a known city box.
		cityPy = extras.getString("citypy");
		childCity = extras.getString("child");
		cityName = ((VeltebexGlobalApplication) getApplication()).getSearchType();
		cityHz = extras.getString("cityhz");
		beginText = ((VeltebexGlobalApplication) getApplication())
				.getSearchKeyword();
		endText = ((VeltebexGlobalApplication) getApplication()).getSearchCity();
		Log.i("tester", beginText + " " + endText);
		startPoint = ((VeltebexGlobalApplication) getApplication())
				.getStartPoint();
		endPoint = ((VeltebexGlobalApplication) getApplication()).getEndPoint();
		// This compares string contents and point coordinates. When both texts and both points
		// match, including both null, the start is cleared here and in the application
		// state.
		if (TextUtils.equals(beginText, endText) && samePoint(startPoint, endPoint)) {
			beginText = null;
			startPoint = null;
			((VeltebexGlobalApplication) getApplication()).setSearchKeyword(null);
			((VeltebexGlobalApplication) getApplication()).setStartPoint(null);
		}
		// 城市按钮的
		// 起点
		cityBeginButton = (Button) findViewById(R.id.lt_btn_city_begin);
		// 终点
		cityEndButton = (Button) findViewById(R.id.lt_btn_city_end);
		routeOptions = this.getResources().getStringArray(
				R.array.route_selection_array);
		// resizeItems must run before resetItems, because resetItems writes into items without
		// allocating it.
		resizeItems(0);
		resetItems();
		// 城市按钮
		if (cityHz == null && !"".equals(cityHz)) {

		}
		// 起始点城市按钮的点击事件监听
		cityBeginButton.setOnClickListener(new CityBeginClickListener(this));
		// 到达点城市按钮的点击事件监听
		cityEndButton.setOnClickListener(new CityEndClickListener(this));
		// Runs after the extras are read, so a map-center match takes priority over the citypy and
		// cityhz extras.
		locateCity();
		if (dbHelper == null) {
			dbHelper = new BusEditDbHelper(this, "busedit.db", null, 1);
		}
		if (database == null || !database.isOpen()) {
			database = dbHelper.getWritableDatabase();
		}
		busPoints = new Vector();
		beginInput = (AutoCompleteTextView) findViewById(R.id.lt_auto_searchroute_begin);
		endInput = (AutoCompleteTextView) findViewById(R.id.lt_auto_searchroute_end);
		{
			if (beginText != null && !"".equals(beginText)) {
				beginInput.setText(beginText);
			} else {
				MyLocationOverlay locationOverlay = ((VeltebexGlobalApplication) this
						.getApplication()).getLocationOverlay();
				if (null != locationOverlay) {
					Location location = locationOverlay.getLastFix();
					((VeltebexGlobalApplication) getApplication())
							.setSearchKeyword("我的位置");
					if (null != location) {
						((VeltebexGlobalApplication) getApplication())
								.setStartPoint(new GeoPoint(
										(int) location.getLatitude(),
										(int) location.getLongitude()));
						startPoint = new GeoPoint((int) location.getLatitude(),
								(int) location.getLongitude());
						beginText = ((VeltebexGlobalApplication) getApplication())
								.getSearchKeyword();
						beginInput.setText(beginText);
					}
				}
			}
			beginInput.setOnTouchListener(new BeginTouchListener(this));
			beginInput.addTextChangedListener(new BeginTextWatcher(this));
			beginInput.setOnItemClickListener(new BeginItemClickListener(this));
		}
		{
			endInput.setText(endText);
			endInput.setOnTouchListener(new EndTouchListener(this));
			endInput.addTextChangedListener(new EndTextWatcher(this));
			endInput.setOnItemClickListener(new EndItemClickListener(this));
		}
		swapButton = (ImageButton) findViewById(R.id.lt_btn_searchroute_change);
		swapButton.setOnClickListener(new SwapClickListener(this));
		transitButton = (Button) this.findViewById(R.id.imagebtn_roadsearch_tab_transit);
		transitButton.setOnClickListener(new TransitClickListener(this));
		drivingButton = (Button) this.findViewById(R.id.imagebtn_roadsearch_tab_driving);
		drivingButton.setOnClickListener(new DrivingClickListener(this));
		beginButton = (ImageButton) findViewById(R.id.lt_btn_searchroute_begin);
		beginButton.setOnClickListener(new BeginLocateClickListener(this));
		endButton = (ImageButton) findViewById(R.id.lt_btn_searchroute_end);
		endButton.setOnClickListener(new EndLocateClickListener(this));

		// A "next1" of 6 jumps straight to the plan list and passes "next2" on as its "next"
		// value.
		if (extras.getInt("next1") == 6)
			openPlanActivity(extras.getInt("next2"));

		searchType = extras.getInt("type");
		// Types 10 and 11 fill in whatever is missing, one step per entry: first the start point,
		// then the end point. Once both are known, the route text stored in the application picks
		// a bus or a driving search.
		if (searchType == 10 || searchType == 11) {
			if (startPoint == null) {
				searchPoint(beginInput.getText().toString().trim(), 10);
			} else if (endPoint == null) {
				searchPoint(endInput.getText().toString().trim(), 11);
			} else {
				if("Bus".contains(((VeltebexGlobalApplication) getApplication()).getRouteText()))
					findBus();
				else if("Nav".contains(((VeltebexGlobalApplication) getApplication()).getRouteText()))
					calculateRoute();
			}
		}
	}

	/**
	 * Compares the E5 integer coordinates. Two nulls count as equal, and one null alone never
	 * does.
	 */
	private static boolean samePoint(GeoPoint a, GeoPoint b) {
		if (a == null || b == null) {
			return a == b;
		}
		return a.getLatitudeE5() == b.getLatitudeE5()
				&& a.getLongitudeE5() == b.getLongitudeE5();
	}

	/**
	 * Copies every route option into the same index of items, which needs items.length >=
	 * routeOptions.length.
	 */
	final void resetItems() {
		for (int i = 0; i < routeOptions.length; i++) {
			items[i] = routeOptions[i];
		}
	}

	/**
	 * Always allocates a new array of routeOptions.length + pos slots. With 3 options and pos 2 it
	 * holds 5 slots, and the last 2 are left for the caller.
	 */
	final void resizeItems(int pos) {
		if (items != null) {
			if (items.length > 0) {
				items = null;
				items = new String[routeOptions.length + pos];
			} else {
				items = new String[routeOptions.length + pos];
			}
		} else {
			items = new String[routeOptions.length + pos];
		}
	}

	/**
	 * The dialog is built and shown before the task thread starts, so the task finds
	 * progressDialog already set. The dismiss listener is given the thread it belongs to.
	 */
	final void calculateRoute() {
		Thread thread = new CalculateRouteTask(this);
		progressDialog = new LoadingDialog(BusEditActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog
				.setMessage(this.getString(R.string.msg_calculate_route));
		progressDialog
				.setOnDismissListener(new CalculateRouteDismissListener(this, thread));
		progressDialog.show();
		thread.start();
	}

	/**
	 * searchType is passed to the task: 10 resolves the start keyword and 11 resolves the end
	 * keyword, as onCreate uses it.
	 */
	final void searchPoint(String keyword, int searchType) {
		Thread thread = new Thread(new SearchPointTask(this, searchType, keyword));
		progressDialog = new LoadingDialog(BusEditActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(this.getString(R.string.msg_finding_start_end));
		progressDialog.show();
		thread.start();
	}

	/**
	 * Finds the city whose bounds strictly contain the map center, in E5 units. The first match in
	 * list order wins. If the parse fails or nothing matches, cityPy and cityHz keep the values
	 * from the extras.
	 */
	private void locateCity() {
		GeoPoint center = ((VeltebexGlobalApplication) getApplication())
				.getMapView().getMapCenter();
		if (center != null) {
			int longitude = center.getLongitudeE5();
			int latitude = center.getLatitudeE5();
			XmlResourceParser xml = getResources().getXml(R.xml.ltcitylist);
			CityListParser parser = new CityListParser(xml);
			ArrayList<CityInfo> result = null;
			if (parser.parse() == 0) {
				result = parser.getCityList();
			}
			// Closed whether or not parsing succeeded, once the city list has been copied out.
			xml.close();
			if (result != null) {
				for (int i = 0; i < result.size(); i++) {
					if (longitude > result.get(i).minLongitude
							&& longitude < result.get(i).maxLongitude
							&& latitude > result.get(i).minLatitude
							&& latitude < result.get(i).maxLatitude) {
						cityPy = result.get(i).pinyin;
						cityHz = result.get(i).name;
						break;
					}
				}

			}
		}

	}

	final void findBus() {
		Thread thread = new FindBusTask(this);
		progressDialog = new LoadingDialog(BusEditActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(this.getString(R.string.msg_finding_bus));
		progressDialog
				.setOnDismissListener(new FindBusDismissListener(this, thread));
		progressDialog.show();
		thread.start();
	}

	/**
	 * Suggestions are the stored history, newest first, capped at 20 entries. Type 0 attaches them
	 * to the start box and -1 to the end box; any other value builds the adapter but attaches it
	 * to neither.
	 */
	final void refreshSuggestions(int searchType) {
		int size = 20;
		List suggestItems = new ArrayList();
		loadBusPoints();
		int busPointsLength = busPoints.size();
		// j counts up before each add, so the loop stops after the 20th item even when there is
		// more history.
		for (int i = 0, j = 0; i < busPointsLength && ++j <= size; i++) {
			suggestItems.add(busPoints.elementAt(i));
		}
		suggestAdapter = new ArrayAdapter(this, R.layout.busedit_autotext,
				suggestItems);

		if (searchType == 0) {
			beginInput.setAdapter(suggestAdapter);
		} else if (searchType == -1) {
			endInput.setAdapter(suggestAdapter);
		}
	}

	final void showItemsDialog() {
		dialog = com.welnelio.elocal.view.DialogBuilder.createBuilder(this)
				.setTitle(titleResId)
				.setItems(items, new ItemsClickListener(this)).show();

		dialog.setOnCancelListener(new ItemsCancelListener(this));
	}

	/**
	 * Reopens the database if onPause closed it. Rows are read from last to first, so busPoints
	 * ends up newest first: rows A, B, C load as [C, B, A]. A failed query is only logged, which
	 * leaves busPoints empty.
	 */
	final void loadBusPoints() {
		if (database == null || !database.isOpen()) {
			database = dbHelper.getWritableDatabase();
		}
		Cursor cursor = null;
		try {
			busPoints = new Vector();
			cursor = database.query(tableName, null, null, null, null, null,
					null);
			if (cursor != null) {
				int busPointColumnIndex = cursor.getColumnIndexOrThrow(pointColumn);
				cursor.moveToLast();
				while (!cursor.isBeforeFirst()) {
					busPoints.add(cursor.getString(busPointColumnIndex));
					cursor.moveToPrevious();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Inserts each busPoints entry as a new row, reusing one ContentValues whose point value is
	 * overwritten each time. It then empties busPoints, so a second call inserts nothing.
	 */
	final void saveBusPoints() {
		if (database == null || !database.isOpen()) {
			database = dbHelper.getWritableDatabase();
		}
		try {
			if (busPoints != null) {
				ContentValues cv = new ContentValues();
				int busPointsLength = busPoints.size();
				for (int i = 0; i < busPointsLength; i++) {
					cv.put(pointColumn, (String) busPoints.elementAt(i));
					database.insert(tableName, idColumn, cv);
				}
				busPoints.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出
	 * 
	 * @param resultCode 返回的结果码
	 */
	public void closeActivity(int resultCode) {
		if (beginInput != null) {
			beginInput.dismissDropDown();
		}
		if (endInput != null) {
			endInput.dismissDropDown();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();

		}
		if (dialog != null) {
			dialog.dismiss();
		}
		AdsLogger.e("window", "ondestroy  939");
		setResult(resultCode);

		finish();
	}

	@Override
	protected void onDestroy() {
		if (beginInput != null) {
			beginInput.dismissDropDown();
			beginInput = null;
		}
		if (endInput != null) {
			endInput.dismissDropDown();
			endInput = null;
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		AdsLogger.e("window", "ondestroy  1024");
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
				return false;
			}
			((VeltebexGlobalApplication) getApplication()).setSearchKeyword(null);
			((VeltebexGlobalApplication) getApplication()).setSearchCity(null);
			((VeltebexGlobalApplication) getApplication()).setStartPoint(null);
			((VeltebexGlobalApplication) getApplication()).setEndPoint(null);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {

		// The database is closed on every pause; loadBusPoints and saveBusPoints reopen it when it
		// is needed again.
		if (database.isOpen()) {
			database.close();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onPause();
	}

	/**
	 * Removes a stored copy and appends place as the newest row. With rows A, B, saving A leaves
	 * rows B, A, which load as [A, B].
	 */
	protected void saveBusPoint(String place) {
		loadBusPoints();
		if (busPoints != null) {
			int busPointsLength = busPoints.size();
			for (int i = 0; i < busPointsLength; i++) {
				if (place.equalsIgnoreCase((String) busPoints.elementAt(i))) {
					database.delete(tableName, pointColumn + "=?",
							new String[] { place });
					break;
				}
			}
			busPoints.removeAllElements();
			busPoints.add(0, place);
			saveBusPoints();
		}
	}

	public void openPlanActivity(int pos) {
		Intent intent = new Intent();
		intent.setClass(this, BusPlanActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("next", pos);
		intent.putExtras(bundle);
		startActivityForResult(intent, Constant.iBusPlanActivityRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle b = null;
		switch (requestCode) {
		case Constant.iBusPlanActivityRequest:
			if (resultCode == Constant.iBusDetailActivityResult) {
				setResult(Constant.iBusDetailActivityResult);
				finish();
			}
			break;
		// 起点城市
		case 88888:
			if (data != null) {
				b = data.getExtras();
				startCity = b.getString("city");
				startCityPinyin = b.getString("pinyin").toLowerCase();
				childCity = b.getString("child");

				((VeltebexGlobalApplication) getApplication())
				.setStartCity(startCity);
				((VeltebexGlobalApplication) getApplication())
				.setStartCityPinyin(startCityPinyin);
			}
			break;
			// 终点城市
		case 99999:
			if (data != null) {
				b = data.getExtras();
				endCity = b.getString("city");
				endCityPinyin = b.getString("pinyin").toLowerCase();
				childCity = b.getString("child");
				((VeltebexGlobalApplication) getApplication())
				.setEndCity(endCity);
				((VeltebexGlobalApplication) getApplication())
				.setEndCityPinyin(endCityPinyin);
			}
			break;
		default:
			break;
		}
	}

}
