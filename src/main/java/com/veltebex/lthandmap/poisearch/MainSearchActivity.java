/*
 * Lets the user look up points of interest in two ways: by typing a keyword, or by picking an
 * entry from a category list loaded from an XML resource. Searches run city-wide (searchType 1) or
 * around a point whose coordinates and name come from the launching intent (searchType 2). Typed
 * keywords go into a local SQLite table that backs the history list, and its footer can clear the
 * table. A search records the keyword, shows the shared progress dialog and runs a
 * ClassSearchRunnable on a new thread. Result lists open PoiInfoListActivity with request code
 * 1000. The database is opened lazily before each operation and closed after it.
 */
package com.veltebex.lthandmap.poisearch;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.elocal.VeltebexGlobalApplication;
import com.welnelio.elocal.R;
import com.welnelio.elocal.UserInfoHelper;
import com.welnelio.elocal.ui.LoadingDialog;
import com.welnelio.elocal.ui.TitleView;
import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.lthandmap.city.CityInfo;
import com.veltebex.lthandmap.city.CityListParser;
import com.veltebex.lthandmap.db.BusEditDbHelper;
import com.veltebex.lthandmap.login.session.LoginSession;
import com.veltebex.lthandmap.util.GeoCityHelper;
import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.MapActivity;
import com.veltebex.mapapi.PoiSearch;
import com.renvelin.lbswidget.WidgetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the main activity.
 * In this activity, you can do the class search or the text search.
 */


public class MainSearchActivity extends MapActivity implements View.OnClickListener{
	
	// class list
	ExpandableListView classSearchList;
	/**
	 * Filled from the class XML parser in initClassList; if either list is left empty the activity
	 * shows an error and finishes.
	 */
	ArrayList classNameList;
	List classList;
	ClassExpandAdapter classAdapter;
	int selectedIndex = -1;
	
	AutoCompleteTextView searchInput = null;//输入文本信息控件
	private Button searchButton = null;//查询按钮
	
	/**
	 * Set only in around mode; getSearchCenter builds the point as GeoPoint(lat, lon), so latitude
	 * comes first.
	 */
	private int lon;
	private int lat;
	/**
	 * 1 means city-wide search and 2 means search around a point; onCreate overwrites this default
	 * from the intent extras.
	 */
	int searchType = 1;
	
	/**
	 * Name of the centre point, set only in around mode; it appears in the progress message and is
	 * passed on to PoiInfoListActivity.
	 */
	String poi = null;
	
	private BusEditDbHelper dbHelper = null;
	/**
	 * Reopened on demand by every history method and closed again at the end of each, so it is
	 * usually closed between calls.
	 */
	private SQLiteDatabase database = null;
	final String tableName = "busedit";
	final String idColumn = "_id";
	/**
	 * Column holding the keyword text; it is used for inserting, deleting and reading history.
	 */
	final String pointColumn = "bus_point";
	
	String busCity;
	
	ProgressDialog progressDialog = null;
	/**
	 * Value of searchType for around mode, compared against both the field and the type
	 * parameters.
	 */
	private final int searchAroundType = 2;

	ListView historyList;
	private HistoryAdapter historyAdapter;
	Handler handler = new MainSearchHandler(this);
	String city;
	
	private ClassXmlParser classXmlParser;
	private RadioGroup searchModeGroup;
	private LinearLayout classSearchLayout;
	private LinearLayout searchBar;
	
	private RadioButton textModeButton;
	private RadioButton classifyModeButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lt_mainsearch);
		
		searchBar = (LinearLayout)findViewById(R.id.mainsearchbar);
		searchModeGroup = (RadioGroup)findViewById(R.id.main_search_rg);
		
		textModeButton = (RadioButton)findViewById(R.id.main_search_rb_text);
		textModeButton.setOnClickListener(this);
		classifyModeButton = (RadioButton)findViewById(R.id.main_search_rb_classify);
		classifyModeButton.setOnClickListener(this);
		
		TitleView titleBar = (TitleView)findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.search_bar_btn_text));
		
		// Get the information of the search mode. It includes two value.
		// 1: search in the global city;
		// 2: search around the poi.
		Bundle bundle = getIntent().getExtras();
		progressDialog = new LoadingDialog(this);
		
		// the search mode
		searchType = bundle.getInt("searchType");
		// if the search mode equals to 2, get some other information.
		// lon: the longitude of the point.
		// lat: the latitude of the point.
		if (searchType==2) {
			// In city-wide mode these stay 0, which is harmless because getSearchCenter reads them
			// only for type 2.
			lon = bundle.getInt("lon");
			lat = bundle.getInt("lat");
			poi = bundle.getString("poi");
		}
		
		if (dbHelper==null) {
			dbHelper = new BusEditDbHelper(this, "busedit.db", null, 1);
		}
		
		// Initialize some basic control.
		// searchInput: the input text control.
		// searchButton: the button for search.
		searchInput = (AutoCompleteTextView) findViewById(R.id.mainsearchtext);
		searchInput.setOnItemClickListener(new MainSearchItemClickListener(this));
		searchInput.addTextChangedListener(new MainSearchTextWatcher(this));
		searchButton = (Button)findViewById(R.id.mainsearchbtn);
		searchButton.setOnClickListener(this);
		historyList = (ListView)findViewById(R.id.mainsearchlistview);
		// historyList must be looked up before this call, because refreshHistoryList attaches its
		// footer and adapter to it.
		refreshHistoryList();
		
		// This may call finish() when the category XML cannot be read; onCreate still goes on to
		// build the adapter.
		initClassList();
		
		classAdapter = new ClassExpandAdapter(MainSearchActivity.this,MainSearchActivity.this);
		classSearchLayout = (LinearLayout)findViewById(R.id.classsearch_ll);
		classSearchList = (ExpandableListView)findViewById(R.id.classsearch_expandList);
		classSearchList.setAdapter(classAdapter);
		// A null indicator removes the default expand arrow drawn beside each group.
		classSearchList.setGroupIndicator(null);
		classSearchList.setOnGroupClickListener(new ClassGroupClickListener(this));
		classSearchList.setOnChildClickListener(new ClassChildClickListener(this));
	}

	@Override
	public void onBackPressed ()
	{
		// City-wide mode reports result code 888 to the caller; around mode uses the default back
		// behaviour.
		if (searchType==1) {
			setResult(888);
			finish();
		}
		else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		// Request 1000 comes from startPoiInfoList. Any result other than Constant.INFOLIST is
		// passed back with its data and this screen closes; INFOLIST keeps the user here.
		case 1000:
			if (resultCode != Constant.INFOLIST) {
				setResult(resultCode,data);
				finish();
			}
			break;

		default:
			break;
		}
	}
	
	public void initClassList() {
		classList = new ArrayList();
		classNameList = new ArrayList();
		
		// 数据获取
		XmlResourceParser xrp = getResources().getXml(R.xml.classlist);
		
		classXmlParser = new ClassXmlParser(xrp);
		
		// Status 0 means the parse succeeded; otherwise both lists stay empty and the check below
		// reports the error.
		if (classXmlParser.getStatus()==0) {

			classNameList = classXmlParser.getClassNames();
			classList = classXmlParser.getClassList();
		}
		
		if (classNameList.size()==0 || classList.size()==0) {
			// 出错提示
			Toast.makeText(MainSearchActivity.this,
					getString(R.string.class_list_error),
					Toast.LENGTH_LONG).show();
			
			finish();
		}
		else {
			xrp.close();
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.mainsearchbtn:
			performSearch();
			hideKeyboard();
			break;

		// Category mode hides the text search bar, so the keyboard is dismissed as well.
		case R.id.main_search_rb_classify:
			classSearchLayout.setVisibility(View.VISIBLE);
			searchBar.setVisibility(View.GONE);
			hideKeyboard();
			break;
		case R.id.main_search_rb_text:
			classSearchLayout.setVisibility(View.GONE);
			searchBar.setVisibility(View.VISIBLE);
			break;
		// The footer's clear text empties the table and then the adapter, and removes the footer,
		// which refreshHistoryList stored in the list's tag.
		case R.id.lt_station_search_content_lv_footer_tv:
			// 清除历史记录
			clearHistory();
			historyAdapter.clearItems();
			View footer = (View)historyList.getTag();
			historyList.removeFooterView(footer);
			break;
		}
	}
	
	/**
	 * Refresh the history list.
	 */
	final void refreshHistoryList() {
		// Load the history words of the user, from sql lite database.
		final List history = loadHistory();
		// The city comes from the application's origin point when one is set, otherwise from the
		// map centre; the HistoryAdapter receives it.
		city = GeoCityHelper.getCityName(this, 
				(((VeltebexGlobalApplication) getApplication()).getOriginPoint() == null) ? ((VeltebexGlobalApplication) getApplication())	
				.getMapView().getMapCenter() : ((VeltebexGlobalApplication) getApplication()).getOriginPoint(), true);
		historyAdapter = new HistoryAdapter(this, history, city);
		// If history data had some items, create the footer view of 
		// the list.
		if (history!=null && history.size()>0) 
		{
		    View footer = null;
		    // The footer is inflated once and cached in the list's tag, so later refreshes and the
		    // clear handler reuse the same view.
		    if (historyList.getTag()!=null) 
		    {
		    	footer=(View)historyList.getTag();
		    }
		    else 
		    {
		    	footer=getLayoutInflater().inflate(R.layout.lt_station_content_search_stationhistorylist_footer, null);
		    	((TextView)footer.findViewById(R.id.lt_station_search_content_lv_footer_tv)).
		    		setOnClickListener(this);
		    	historyList.setTag(footer);
		    }
		    // Adding only when none is attached prevents duplicate footers across refreshes; it
		    // happens before setAdapter below.
		    if (historyList.getFooterViewsCount()==0)
		    {
		    	historyList.addFooterView(footer);
		    }
		}
		historyList.setAdapter(historyAdapter);
		// The listener gets the same list object the adapter was built from, so positions line up.
		historyList.setOnItemClickListener(new HistoryItemClickListener(this, history));
	}
	
	final void startSearchThread(int type, String keyword, String category, String searchKind, String city) {
		Thread searchThread = new Thread(new ClassSearchRunnable(this, searchKind, category, keyword, type, city));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(false);
    	progressDialog.setCancelable(true);
    	progressDialog.setCanceledOnTouchOutside(false);
    	// For example, with poi "Station" and keyword "bank", around mode shows the around-finding
    	// text, then "Station", the around text, then "bank".
    	if (type==searchAroundType) {
			progressDialog.setMessage(getString(R.string.main_activity_finding_arround)+poi+getString(R.string.main_activity_find_arround)+keyword);
		}
		else {
			progressDialog.setMessage(getString(R.string.main_activity_finding)+keyword);
		}
    	progressDialog.show();
		searchThread.start();
	}
	
	final void sendSearchMessage(int mode, Object obj, int type, String keyword, String searchKind, String category, GeoPoint point) {
		// obtain(handler) targets the activity's handler, which receives the result object as what
		// 1003 along with the search parameters in the bundle.
		Message msg = Message.obtain(handler);
		msg.what = 1003;
		msg.obj = obj;
		Bundle data = new Bundle();
		// search mode
		data.putInt("searchType", type);
		data.putString("keyWords", keyword);
		data.putString("searchKind", searchKind);
		data.putString("category", category);
		// the city of the search point
		data.putString("city", GeoCityHelper.getCityName(this, point, true));
		msg.setData(data);
		handler.sendMessage(msg);
	}
	
	final void startPoiInfoList(String keyWords, String city) {
		Intent intent = new Intent();
		intent.setClass(MainSearchActivity.this, PoiInfoListActivity.class);				
		Bundle bundle = new Bundle();
		bundle.putString("searchWord", keyWords);
		// This tests the activity's searchType field. Around mode sends the poi name instead of a
		// city; any other value sends only the search word.
		if (searchType == 1) {
			// global city mode
			bundle.putInt("searchType", 1);
			bundle.putString("city", city);
		} else if (searchType == searchAroundType) {
			// around mode
			bundle.putInt("searchType", searchAroundType);
			bundle.putString("poi", poi);
		}
		intent.putExtras(bundle);
		startActivityForResult(intent, 1000);
	}
	
	final PoiSearch.UserInfo buildUserInfo() {
		UserInfoHelper userInfo = new UserInfoHelper(this);
		String imei = userInfo.getImei();			// 获取imei号
		String version = userInfo.getVersion();		// 获取版本号
		String osName = userInfo.getOsName();		// 获取操作系统名称
		// A user who is not logged in is sent as an empty string, never null.
		String userId = (LoginSession.getUserId() == null) ? "" : LoginSession.getUserId();
		// 获取应用标识
		String appId = String.valueOf(WidgetManager.getCurrentAppId());
		return new PoiSearch.UserInfo(imei, version,
				osName, userId, appId);
	}
	
	/**
	 * Gets the search center point, from the application settings.
	 * @return search center
	 */
	GeoPoint getSearchCenter(int searchType) {
		GeoPoint searchCenter;
		// Around mode uses the intent's point. Otherwise the order is origin point, then
		// destination, then map centre; for example, with no origin but a destination set, the
		// destination is used.
		if (searchType==searchAroundType) {
			searchCenter = new GeoPoint(lat, lon);
		} 
		else 
		{
			VeltebexGlobalApplication app = (VeltebexGlobalApplication)getApplicationContext();
			if (app.getOriginPoint()==null) 
			{
				if (app.getDestPoint()==null) 
				{
					searchCenter = app.getMapView().getMapCenter();
				}
				else 
				{
					searchCenter = app.getDestPoint();
				}
			}
			else 
			{
				searchCenter = app.getOriginPoint();
			}
		}
		return searchCenter;
	}
	
	private void insertBusPoint(String key)
	{

		// Insert the key-word to sql lite database, if the table 
		// and database does not exist, create the table and database. 
		if (database==null || !database.isOpen()) {
			// The previous operation closed the database, so it has to be reopened here.
			database = dbHelper.getWritableDatabase();
		}
		ContentValues values = new ContentValues();

		try {
			values.put(pointColumn, key);
			// insert returns the new row id, or -1 when the insert fails; the result is only
			// logged.
			long n = database.insert(tableName, null, values);
			Log.i("LBS_dev", "lbs_dev "+n);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (database!=null && database.isOpen()) {
				database.close();
			}
		}
	
	}
	
	private void deleteBusPoint(String key) {
		// Delete the key-word from the sql lite database.
		if (database==null || !database.isOpen()) {
			database = dbHelper.getWritableDatabase();
		}

		try {
			// The placeholder binds the keyword, and every row with that exact text is removed.
			database.delete(tableName, pointColumn+" = ?", new String[] { key });
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			if (database!=null && database.isOpen()) {
				database.close();
			}
		}
	}
	
	
	/**
	 * Add the key-word to the search history data.
	 * @param key
	 */
	protected void addHistory(String key) 
	{		

		// Check whether the key is already in the history list.
		List history = this.historyAdapter.getItems();
		
		// An existing copy is deleted so the reinserted keyword becomes the newest row. For
		// example, history [b, a] plus "a" deletes "a", inserts it, and reloads as [a, b].
		for(int i = 0; i<history.size();i++)
			if(key.equals(history.get(i)))
				deleteBusPoint(key);
		
		insertBusPoint(key);
		
		// Both branches reload the list from the database, which also reattaches the footer if it
		// is missing.
		if(historyList.getFooterViewsCount() == 0)
			refreshHistoryList();
		else
			refreshHistoryList();
	}
	
	private List loadHistory()
	{

		List history = new ArrayList();
		// Get all records of tableName
		
		if (database==null || !database.isOpen()) 
		{
			database = dbHelper.getWritableDatabase();
		}
		Cursor cursor = null;
		try 
		{
			cursor = database.query(tableName, null, null, null, null, null, null);

			if(cursor!=null)
			{
			    int index = cursor.getColumnIndexOrThrow(pointColumn);
			    // The cursor is read from its last row back to its first, reversing the query's
			    // order. On an empty cursor moveToLast leaves it before the first row, so the loop
			    // never runs.
			    cursor.moveToLast();
			    while (!cursor.isBeforeFirst()) 
			    {
				    String key = cursor.getString(index);
				    history.add(key);
				    cursor.moveToPrevious();
			    }
		    }
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally 
		{
			
			// The cursor and the database are both closed even when the query throws, so the next
			// call reopens the database.
			if (cursor!=null) cursor.close();
			if (database!=null) 
			{
				database.close();
			}
		}
		return history;
	}
	
	/**
	 * Clear the history record.
	 */
	protected void clearHistory() {
		// Clear all the records from database of the tableName.
		
		if (database==null || !database.isOpen()) {
			database = dbHelper.getWritableDatabase();
		}
		
		try 
		{
		    // A null where clause deletes every row in the table.
		    database.delete(tableName, null, null);
		} 
		catch (Exception e) 
		{
			
		}
		finally 
		{
			database.close();
		}
	}

	
	private void hideKeyboard() {
		// Hide the input method of the device.
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}
	
	private void performSearch() {
		// Start the search task.
		String text = searchInput.getText().toString().trim();

		// Input that is empty after trimming is neither saved nor searched; only a toast is shown.
		if (!"".equals(text)) 
		{		
		    // Add the search history.
			addHistory(text);
			// The keyword is added to history before the thread starts, with category empty, kind
			// "key" and city empty.
			startSearchThread(searchType, text, "", "key", "");
		}
		else {
			Toast.makeText(this, getString(R.string.search_bar_nokey), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Returns the name of the first city whose bounding box contains the point, comparing
	 * coordinates in E5 units (degrees × 100000). It returns null if the point is null, the city
	 * list fails to load, or no box matches.
	 */
	public String getCityName(GeoPoint poiPoint) {
		String cityName = null;
		if (poiPoint != null) {
			ArrayList citys = loadCityList();
	
			int currentLongitude = poiPoint.getLongitudeE5();
			int currentLatitude = poiPoint.getLatitudeE5();
			if (citys != null) {
				for (int i = 0; i < citys.size(); i++) {
					// All comparisons are strict, so a point lying exactly on a box edge does not
					// match that city.
					if (currentLongitude > ((CityInfo) citys.get(i)).minLongitude
							&& currentLongitude < ((CityInfo) citys.get(i)).maxLongitude
							&& currentLatitude > ((CityInfo) citys.get(i)).minLatitude
							&& currentLatitude < ((CityInfo) citys.get(i)).maxLatitude) {
						cityName = ((CityInfo) citys.get(i)).name;
						break;
					}
				}
			} else {
				return null;
			}
		}
		return cityName;
	}
	
	public ArrayList loadCityList() {
		ArrayList cities = null;
		XmlResourceParser xmlRes = getResources().getXml(R.xml.ltcitylist);
		// 数据获取
		CityListParser xmlParser = new CityListParser(xmlRes);
		// A parse status of 0 means success; any other status leaves cities null, and the parser
		// resource is closed either way.
		if (xmlParser.parse() == 0) {
			cities = xmlParser.getCities();
		}
		xmlRes.close();
		return cities;
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		// Hide the input method of the device.
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is hidden whenever the activity leaves the foreground.
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}
}
