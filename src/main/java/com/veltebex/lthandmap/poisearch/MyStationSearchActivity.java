package com.veltebex.lthandmap.poisearch;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.welnelio.elocal.VeltebexGlobalApplication;
import com.welnelio.elocal.VeltebexHandmapActivity;
import com.welnelio.elocal.R;
import com.welnelio.elocal.UserInfoHelper;
import com.welnelio.elocal.ui.LoadingDialog;
import com.welnelio.elocal.ui.TitleView;
import com.veltebex.lthandmap.login.session.LoginSession;
import com.welnelio.elocal.util.CommTools;
import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.MapActivity;
import com.veltebex.mapapi.PoiPagedResult;
import com.veltebex.mapapi.PoiSearch;
import com.renvelin.lbswidget.WidgetManager;
import com.renvelin.lbswm.content.SearchHistoryProvider;
import com.renvelin.lbswm.ui.HistoryAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Search POI information and display the result list
 *
 */
public class MyStationSearchActivity extends MapActivity implements AbsListView.OnScrollListener {

	AutoCompleteTextView searchInput = null;
	private Button searchButton = null;
	LoadingDialog progressDialog = null;
	List results = new ArrayList();
	
	// User input words history list
	List historyItems = new ArrayList();
	
	// Get all the suggestions
	List searchResults = new ArrayList();
	
	PoiPagedResult pagedResult;
	
	/**
	 * Pages are numbered from 1, as in page.getPage(1).
	 */
	int currentPage = 1 ;
	
	/**
	 * onScroll compares against pageSize + 1, the page's rows plus the load-more footer.
	 */
	private int pageSize = 200;
	
	String keyword;
	
	ResultAdapter resultAdapter;
	
	// A section for displaying the search results
	ListView resultList;
	
	View loadMoreFooter;
	
	Button loadMoreButton;
	
	// Search Records via cursor display
	Cursor historyCursor;
	
	Handler handler = new SearchHandler(this);
	
	static int TYPE_FIRST = 1;
	static int TYPE_SECOND = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lt_select_map_center_search);
		
		// Setting styles headers (title bar)
		TitleView titleBar = (TitleView)findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.map_view_location_tv_center));
		titleBar.setTitleBtnLeftFlag(200);
		
		titleBar.setTitleBtnClick(new TitleClickListener(this));	
		
		progressDialog = new LoadingDialog(this);				
		// Initialization search bar
		searchInput = (AutoCompleteTextView)findViewById(R.id.select_tv);
		searchButton = (Button)findViewById(R.id.searchbtn);
		
		// Get recording via ProvideContent access history list of search results
		historyCursor = getContentResolver().query(
				SearchHistoryProvider.CONTENT_URI, null, null,
				null, "_id DESC");
		// Generate an adapter remedy search result history is bound
		HistoryAdapter adapter = new HistoryAdapter(
				MyStationSearchActivity.this, historyCursor, SearchHistoryProvider.CONTENT_URI,"content");
		// Bind search result of history prompting box adapter finish searchInput
		searchInput.setAdapter(adapter);
		searchInput.setOnTouchListener(new SearchTouchListener(this));
		
		// Hint box is clicked search results of the hot listener
		searchInput.setOnItemClickListener(new SearchItemClickListener(this));
		
		// Prompting box according to filter entries were selected
		searchInput.setOnItemSelectedListener(new SearchItemSelectedListener(this));
		
		// Select map centers the search text boxes The listening results textfield switching
		searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
		
		// Listen to enter 回车
		searchInput.setOnKeyListener(new SearchKeyListener(this));
		
		// Search edit box text Listener results of change
		searchInput.addTextChangedListener(new StationTextWatcher(this));
		
		// Start Search results click events
		searchButton.setOnClickListener(new StationButtonClick(this));
		
		// The results list is fixed to set the adapter
		loadMoreFooter = getLayoutInflater().inflate(R.layout.lt_loadmore, null);
		loadMoreButton = (Button)loadMoreFooter.findViewById(R.id.loadMoreButton);
		
		loadMoreButton.setOnClickListener(new LoadMoreClick(this));
		resultList = (ListView)findViewById(R.id.search_info);
		resultAdapter = new ResultAdapter(this, results);
		resultList.setAdapter(resultAdapter);
		resultList.setOnScrollListener(this);
		resultList.setOnItemClickListener(new ResultItemClickListener(this));	
	}

	/**
	 * Perform a search around the search center
	 * 
	 * @param keyword keyword
	 * @param mainApp main class
	 * @param maxQueryDistance search radius (meters)
	 * @param userInfo Information Users
	 * @param autoTry 是否尝试自动调整扩大范围
	 * @return Search Results
	 */
	final PoiPagedResult searchPoi(String keyword,
			VeltebexGlobalApplication mainApp, int maxQueryDistance, Bundle userInfo, boolean autoTry) {
		// When offline, message 1001 is sent and null is returned. On IOException the dialog is
		// also dismissed before 1001 is sent. Callers must handle null.
		if(CommTools.isNetworkAvailable(this)) {
			try {
				PoiSearch service = buildPoiSearch(keyword, mainApp, maxQueryDistance, userInfo);
				PoiPagedResult page = service.searchPOI();
				// With autoTry false the first response is returned as is, which is how the retry
				// below stops after one level.
				if (!autoTry) {
					return page;
				}
				// Return the result if its first page has results.
				List firstPage = page.getPage(1);
				if (firstPage != null && firstPage.size() > 0) { 
					return page;
				}
				// Otherwise search again within 50 km
				page = searchPoi(keyword, mainApp, 50000, userInfo, false);
				return page;
			} catch (IOException e) {
				progressDialog.dismiss();
				handler.sendMessage(Message.obtain(handler, 1001));
				e.printStackTrace();
			}
		} else {
			handler.sendMessage(Message.obtain(handler, 1001));
		}
		return null;
	}

	/**
	 * Search keywords
	 * 
	 * @param keyword
	 *            Keywords
	 */
	final void search(String keyword) {
		// Every search has been put forward the last result clear
		if (searchResults != null) {
			searchResults.clear();
			resultList.removeFooterView(loadMoreFooter);
			resultAdapter.notifyDataSetChanged();
		}
		// The keyword arrives trimmed from performSearch. An empty keyword shows a toast and
		// starts no thread.
		if (!"".equals(keyword)) {
			Runnable searchRunnable = new KeywordSearchTask(this, keyword);
			Thread searchThread = new Thread(searchRunnable);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage(getString(R.string.select_center_searching) + keyword);

			progressDialog.show();
			searchThread.start();
		} else 			{
			Toast.makeText(this, getString(R.string.select_center_input),
					Toast.LENGTH_SHORT).show();
		}
	}


	private PoiSearch.SearchBound buildSearchBound(
			VeltebexGlobalApplication mainApp, int maxQueryDistance) {
		// The search area is a circle of maxQueryDistance metres around the search center.
		return new PoiSearch.SearchBound(getSearchCenter(mainApp), maxQueryDistance);
	}

	private PoiSearch.UserInfo buildUserInfo(Bundle userInfo) {
		// These keys must match the ones written in buildUserParams.
		return new PoiSearch.UserInfo(userInfo.getString("imei"),
				userInfo.getString("version"), userInfo.getString("osname"),
				userInfo.getString("userid"), userInfo.getString("appid"));
	}

	private PoiSearch buildPoiSearch(String keyword,
			VeltebexGlobalApplication mainApp, int maxQueryDistance, Bundle userInfo) {
		PoiSearch service = new PoiSearch(this, new PoiSearch.Query(keyword,
				"", ""));
		service.setBnd(buildSearchBound(mainApp, maxQueryDistance));
		service.setInfo(buildUserInfo(userInfo));
		return service;
	}

	/**
	 * Search center point to be obtained from the application layer
	 * 
	 * @return Search center
	 */
	private GeoPoint getSearchCenter(VeltebexGlobalApplication mainApp) {
		GeoPoint searchCenter;
		// The map center is preferred. The destination point is used only when the map center is
		// null.
		if (mainApp.getMapView().getMapCenter() != null) {
			searchCenter = mainApp.getMapView().getMapCenter();
		} else {
			searchCenter = mainApp.getDestPoint();
		}
		return searchCenter;
	}

	private void saveKeyword(String keyword) {
		if (keyword == null || keyword.equals("")) {
			return;
		}
		// An exact match already stored means no insert. The existing row keeps its old _id, so it
		// does not move to the top of the _id DESC history.
		Cursor cursor = getContentResolver().query(
				SearchHistoryProvider.CONTENT_URI, null, "content = ?", new String[] { keyword }, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return;
			}
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("content", keyword);
		getContentResolver().insert(SearchHistoryProvider.CONTENT_URI, values);
	}
	
	/**
	 * Results list load more
	 */
	final void loadMore() {
		Runnable loadMoreTask = new LoadMoreTask(this);
		new Thread(loadMoreTask).start();	
	}
	
	/**
	 * Perform operations to get
	 */
	final void performSearch() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// HIDE_NOT_ALWAYS hides the keyboard only if it was not shown with SHOW_FORCED.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		keyword = searchInput.getText().toString().trim();
		saveKeyword(keyword);
		search(keyword);
	}
	
	/**
	 * Construction of user information
	 */
	final Bundle buildUserParams() {
		UserInfoHelper userInfo = new UserInfoHelper(this);
		String imei = userInfo.getImei();			// 获取imei号
		String version = userInfo.getVersion();		// 获取版本号
		String osName = userInfo.getOsName();		// 获取操作系统名称
		// A user who is not logged in is sent as an empty id, never null.
		String userId = (LoginSession.getUserId() == null) ? "" : LoginSession.getUserId();
		// 获取应用标识
		String appId = String.valueOf(WidgetManager.getCurrentAppId());
		Bundle userParams = new Bundle();
		userParams.putString("imei", imei);
		userParams.putString("version", version);
		userParams.putString("osname", osName);
		userParams.putString("userid", userId);
		userParams.putString("appid", appId);
		return userParams;
	}

	/**
	 * Return to the map page when the back key is pressed
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			Intent intent = new Intent();
			intent.setClass(MyStationSearchActivity.this,VeltebexHandmapActivity.class);
			// The caller receives result code 1028. The event still goes on to super.onKeyDown
			// after finish().
			setResult(1028, intent);
			MyStationSearchActivity.this.finish();
			break;
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Determine whether the network is connected
	 */

	public boolean isNetworkAvailable() {
		// Get the network manager
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
		.getSystemService("connectivity");
		boolean available;
		if (connectivity == null) {
			available = false;
		} else {
			// Get network status
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// A null NetworkInfo means there is no active network.
			available = info != null && info.isAvailable();
		}
		return available;
	}   

	@Override
	protected void onDestroy() {
		// This closes the history cursor opened in onCreate.
		if(historyCursor != null)
			historyCursor.close();
		super.onDestroy();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With pageSize 200 this triggers at 201 items, which is 200 results plus the footer. The
		// footer is removed and the "loaded" toast is shown.
		if (totalItemCount == pageSize+1) {
			resultList.removeFooterView(loadMoreFooter);
			Toast.makeText(MyStationSearchActivity.this, getString(R.string.select_center_loaded),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
