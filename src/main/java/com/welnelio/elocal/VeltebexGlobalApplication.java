/*
 * Holds the app's process-wide state, so that separate screens can share it: search paging, POI
 * and result lists, route end points, the navigation route and its info, widget data and location
 * strings. onCreate starts the network-stat, storage, login, data-store, config, device-info and
 * widget libraries in a fixed order before any screen runs. Most members only store or return a
 * field. A few do more: setCurrentIndex wraps the index against dataList, setDestPoint also sets
 * routeActive, setRoute forwards the route to the ScModule singleton, the location and browse
 * methods build record strings through UiHelper, and clearSearchData resets the POI paging state
 * together.
 */
package com.welnelio.elocal;

import android.app.Application;
import android.os.Environment;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.welnelio.elocal.ui.UiHelper;
import com.welnelio.elocal.util.DataStore;
import com.eshore.network.stat.NetStat;
import com.renvelin.ads.csdata.AdsLogger;
import com.renvelin.lbswm.appdownloader.AppManager;
import com.renvelin.lbswm.info.AppConfig;
import com.renvelin.lbswm.info.DeviceInfo2;
import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.lthandmap.login.session.LoginSession;
import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.MapView;
import com.veltebex.mapapi.MyLocationOverlay;
import com.veltebex.mapapi.PoiPagedResult;
import com.veltebex.onlinenav.rgmodule.JniSmgRoute;
import com.veltebex.onlinenav.rgmodule.NaviInfo;
import com.veltebex.onlinenav.sc.ScModule;
import com.renvelin.lbswidget.WidgetManager;
import com.renvelin.market.ui.MarketActivity;
import com.renvelin.market.ui.ShowDialogSetting;
import com.renvelin.rocket.RocketView;
import com.renvelin.storage.Storage;

import java.util.ArrayList;
import java.util.List;

/*全局application*/
public class VeltebexGlobalApplication extends Application {
	/**
	 * The list that currentIndex points into. setCurrentIndex reads its size, so it must be set
	 * (non-null) before that call, or a NullPointerException is thrown. clearSearchData empties
	 * this same list object in place rather than replacing it.
	 */
	private List dataList = null;
	private List secondaryList = null;
	/**
	 * Kept within 0..size-1 of dataList by setCurrentIndex whenever dataList is non-empty.
	 */
	private int currentIndex = 0;
	private Handler handler;
	private int poiPageCount = 0;// POI 分页结果的总页数
	/**
	 * Reset to 0 by clearSearchData together with poiPageCount and pagedResult, so a new search
	 * starts from the first page.
	 */
	private int poiPage = 0;// 已加载到的页
	private PoiPagedResult pagedResult = null;// 分页查询返回结果
	private int searchIndex = 0;
	private List searchResults = null;
	private String searchKeyword = null;
	private String searchCity = null;
	private String searchType = null;
	private int pageNo = 0;
	private int pageCount = 0;
	private List pois = null;
	private GeoPoint startPoint = null;
	private GeoPoint endPoint = null;
	private GeoPoint originPoint = null;
	private GeoPoint destPoint = null;
	/**
	 * True only while a non-null destPoint has been set through setDestPoint. Cleared by passing
	 * null there or by calling resetRouteActive.
	 */
	private boolean routeActive = false;
	private List routeList = null;// 设置路线结果
	private String browseResult = null;// 浏览结果
	/**
	 * Public, so callers may assign it directly as well as through setWidgetList. getWidgetText
	 * reads whichever value was stored last.
	 */
	public List widgetList = null;// 桌面小工具
	public String firstLocation = null;// 导航的位置字符串
	public String secondLocation = null;// 导航第二个目的地
	private boolean autoRefresh = true;
	private boolean navigationFlag;
	private String allStateText;// 所有
	private String secondStateText;
	private String thirdStateText;
	private String fourthStateText;
	private String defaultRegion = "quanguo";// 默认为全国范围区域
	private String region = "quanguo";// 要处理的区域
	private MapView mapView;
	private MyLocationOverlay locationOverlay;// 位置覆盖物
	/**
	 * Set through setRoute, which also hands it to ScModule. Assigning the field any other way
	 * would leave ScModule holding a different route.
	 */
	private JniSmgRoute route = null;
	private NaviInfo naviInfo = null;
	private String routeText = "";

	private ArrayList selectedItems = null;
	private ArrayList selectedList = null;
	private ServerInfo serverInfo = null;

	private com.veltebex.lthandmap.poisearch.PoiSearchContext poiSearch = null;
	private RelativeLayout mapLayout = null;
	private int currentPage = 0;

	private List resultList;
	private String lastName;
	private boolean mapVisible = true;// 地图可见
	private boolean busy = false;

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public List getRouteList() {
		return routeList;
	}

	public List getResultList() {
		return resultList;
	}

	public String getDefaultRegion() {
		return defaultRegion;
	}

	public String getAllStateText() {
		return allStateText;
	}

	public String getSecondStateText() {
		return secondStateText;
	}

	public String getThirdStateText() {
		return thirdStateText;
	}

	public String getFourthStateText() {
		return fourthStateText;
	}

	public boolean isNavigationFlag() {
		return navigationFlag;
	}

	public JniSmgRoute getRoute() {
		return route;
	}

	public NaviInfo getNaviInfo() {
		return naviInfo;
	}

	public ArrayList getSelectedList() {
		return selectedList;
	}

	public String getRouteText() {
		return routeText;
	}

	public GeoPoint getOriginPoint() {
		return originPoint;
	}

	public GeoPoint getDestPoint() {
		return destPoint;
	}

	public void resetRouteActive() {
		this.routeActive = false;
	}

	public boolean isRouteActive() {
		return routeActive;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public String getLastName() {
		return lastName;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * Wraps instead of clamping by remainder. Any value at or above the size becomes 0 and any
	 * negative value becomes the last index. With 5 items: 5 → 0, 7 → 0, -1 → 4, -3 → 4, 3 → 3.
	 * With an empty list, 0 or more gives 0 and a negative value gives -1.
	 */
	public void setCurrentIndex(int currentIndex) {
		if (currentIndex >= dataList.size()) {
			this.currentIndex = 0;
		} else {
			if (currentIndex < 0) {
				this.currentIndex = dataList.size() - 1;
			} else {
				this.currentIndex = currentIndex;
			}
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setMapLayout(RelativeLayout mapLayout) {
		this.mapLayout = mapLayout;
	}

	public void setStartPoint(GeoPoint startPoint) {
		this.startPoint = startPoint;
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	public void setLocationOverlay(MyLocationOverlay locationOverlay) {
		this.locationOverlay = locationOverlay;
	}

	public void setPagedResult(PoiPagedResult pagedResult) {
		this.pagedResult = pagedResult;
	}

	/**
	 * Stores the route and passes it to the ScModule singleton, null included, so navigation code
	 * reading either place sees the same object.
	 */
	public void setRoute(JniSmgRoute route) {
		this.route = route;
		ScModule.getSingleton().SetRoute(route);
	}

	public void setNaviInfo(NaviInfo naviInfo) {
		this.naviInfo = naviInfo;
	}

	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
	}

	/**
	 * Builds one record string from three key names and the given latitude, longitude and name,
	 * all passed as strings. It replaces firstLocation on every call.
	 */
	public void updateFirstLocation(String lat, String lon, String text) {
		// 更新导航地点
		firstLocation = UiHelper.buildRecord("long_latitude", "long_longitude",
				"str_name", lat, lon, text);
	}

	public void setSelectedItems(ArrayList selectedItems) {
		this.selectedItems = selectedItems;
	}
	public void setWidgetList(List widgets) {
		this.widgetList = widgets;
	}

	public void setNavigationFlag(boolean navigationFlag) {
		this.navigationFlag = navigationFlag;
	}

	public RelativeLayout getMapLayout() {
		return mapLayout;
	}

	/**
	 * Builds an id/description/name record and caches it in browseResult before returning it.
	 * getBrowseResult and getBrowseOrDefault then return this cached value. Nothing is persisted
	 * here.
	 */
	public String queryBrowseResult(String id, String description, String name) {
		// 生成并保存浏览结果
		this.browseResult = UiHelper.buildRecord("long_id", "str_des", "str_name", id,
				description, name);
		return this.browseResult;
	}

	public void setPoiPageCount(int poiPageCount) {
		this.poiPageCount = poiPageCount;
	}


	
	public void setEndPoint(GeoPoint endPoint) {
		this.endPoint = endPoint;
	}

	public void setSearchCity(String searchCity) {
		this.searchCity = searchCity;
	}

	public void setSelectedList(ArrayList selectedList) {
		this.selectedList = selectedList;
	}

	public void setDataList(List dataList) {
		this.dataList = dataList;
	}

	public void setMapVisible(boolean mapVisible) {
		this.mapVisible = mapVisible;
	}

	/**
	 * Turns the whole widgetList into one string under the "array_widget" table name, with
	 * "long_id" as the primary key and description and name columns. widgetList is null until it
	 * is set.
	 */
	public String getWidgetText() {
		String tableName = "array_widget";
		String primary = "long_id";
		return UiHelper.buildRecordList(widgetList, tableName, primary,
				"str_des", "str_name");
	}

	public void setPoiPage(int poiPage) {
		this.poiPage = poiPage;
	}

	public void setOriginPoint(GeoPoint originPoint) {
		this.originPoint = originPoint;
	}

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	/**
	 * Same record layout as updateFirstLocation, but it overwrites only secondLocation, so the two
	 * destinations stay independent.
	 */
	public void updateSecondLocation(String lat, String lon, String text) {
		secondLocation = UiHelper.buildRecord("long_latitude",
				"long_longitude", "str_name", lat, lon, text);
	}

	public void setSecondaryList(List secondaryList) {
		this.secondaryList = secondaryList;
	}

	public String getFirstLocation() {
		return firstLocation;
	}

	/**
	 * routeActive is derived from the argument before the point is stored. For example,
	 * setDestPoint(null) both clears the point and marks no active route.
	 */
	public void setDestPoint(GeoPoint destPoint) {
		this.routeActive = (destPoint == null) ? false : true;
		this.destPoint = destPoint;
	}

	public void setDefaultRegion(String defaultRegion) {
		this.defaultRegion = defaultRegion;
	}

	public void setSearchResults(List searchResults) {
		this.searchResults = searchResults;
	}
	 
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public String getBrowseResult() {
		return browseResult;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setAllStateText(String allStateText) {
		this.allStateText = allStateText;
	}

	public void setPois(List pois) {
		this.pois = pois;
	}

	/**
	 * Prefers the browse result cached in this process. Only when it is null does it load the
	 * object stored under "lasetBrowse" through UiHelper.loadObject. That object is cast to
	 * String, so anything stored there must be a String or null.
	 */
	public String getBrowseOrDefault() {
		return browseResult == null ? (String) UiHelper.loadObject(this,
				"lasetBrowse") : browseResult;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public void setSecondStateText(String secondStateText) {
		this.secondStateText = secondStateText;
	}

	public void setRouteList(List routeList) {
		this.routeList = routeList;
	}

	public String getSecondLocation() {
		return secondLocation;
	}

	public void setThirdStateText(String thirdStateText) {
		this.thirdStateText = thirdStateText;
	}

	public void setResultList(List resultList) {
		this.resultList = resultList;
	}

	public MapView getMapView() {
		return mapView;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public List getDataList() {
		return dataList;
	}

	public void setFourthStateText(String fourthStateText) {
		this.fourthStateText = fourthStateText;
	}

	public List getSecondaryList() {
		return secondaryList;
	}

	public void setRouteText(String routeText) {

		this.routeText = routeText;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public int getPoiPageCount() {
		return poiPageCount;
	}

	public int getPoiPage() {
		return poiPage;
	}

	public PoiPagedResult getPagedResult() {
		return pagedResult;
	}

	/**
	 * Resets only the POI paging state: it empties dataList in place, so any holder of that list
	 * sees it empty, then zeroes the page counters and drops pagedResult. secondaryList,
	 * searchResults, pois and currentIndex are left unchanged.
	 */
	public void clearSearchData() {
		if (dataList != null) {
			dataList.clear();
		}
		poiPage = 0;
		poiPageCount = 0;
		pagedResult = null;
	}

	/**
	 * Runs once per process before any activity. NetStat is initialised first, and the AdsLogger
	 * lines mark each stage from "s" to "e".
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		AdsLogger.log("app onCreate s");
		AdsLogger.log("app onCreate NetStat.init");
		NetStat.init(this, (short) 21, 0, 0, 0);

		// Both fields get the same string resource. secondStateText and fourthStateText stay null
		// until a setter fills them.
		allStateText = getString(R.string.main_activity_all_state);
		thirdStateText = getString(R.string.main_activity_all_state);
		AdsLogger.log("app onCreate Storage.initExternalStoragePrivateDir");
		Storage.initExternalStoragePrivateDir(this);
		// The device path is the external storage root with "/" appended, so later code can append
		// file names directly.
		Constant.setDevicePath(Environment.getExternalStorageDirectory().getPath() + "/");
		LoginSession.init(this);
		DataStore.init(this);
		ShowDialogSetting.init(this);
		serverInfo = ServerInfo.getInstance();
		AdsLogger.log("app onCreate ServerInfo.initServerInfo");
		AppConfig.init(this);
		// DeviceInfo2 is called four times on this context, in the order init, load, refresh and
		// sync.
		DeviceInfo2.init(this);
		DeviceInfo2.load(this);
		DeviceInfo2.refresh(this);
		DeviceInfo2.sync(this);
		AdsLogger.log("app onCreate AppManager.initAppInstalledDir");
		// The widget root path comes from the directory AppManager reports for installed apps. It
		// is set before WidgetManager.init runs.
		RocketView.initWidgetRootPath(AppManager
				.getAppInstalledDir(this));
		WidgetManager.init(this);
		MarketActivity.markReady();
		AdsLogger.log("app onCreate e");
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public List getSearchResults() {
		return searchResults;
	}

	public String getSearchKeyword() {
		return searchKeyword;
	}

	public String getSearchCity() {
		return searchCity;
	}

	public String getSearchType() {
		return searchType;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageCount() {
		return pageCount;
	}

	public List getPois() {
		return pois;
	}

	public GeoPoint getStartPoint() {
		return startPoint;
	}

	public GeoPoint getEndPoint() {
		return endPoint;
	}

	// 位置覆盖物
	public MyLocationOverlay getLocationOverlay() {
		return locationOverlay;
	}
	
	/**
	 * Never assigned in the code shown here, so this returns null unless the field is set
	 * elsewhere.
	 */
	public com.veltebex.lthandmap.poisearch.PoiSearchContext getPoiSearch() {
		return poiSearch;
	}

	// 公交换乘的起点、终点城市及其拼音
	private String startCity, startCityPinyin, endCity, endCityPinyin;

	public void setStartCity(String startCity) {
		this.startCity = startCity;
	}

	public void setStartCityPinyin(String startCityPinyin) {
		this.startCityPinyin = startCityPinyin;
	}

	public void setEndCity(String endCity) {
		this.endCity = endCity;
	}

	public void setEndCityPinyin(String endCityPinyin) {
		this.endCityPinyin = endCityPinyin;
	}

}
