/*
 * Collects the app's shared settings as static members of a class that cannot be instantiated.
 * Most are fixed int or byte codes used as message, state and request/result identifiers. Some are
 * mutable process-wide values: server addresses, the device path, GPS state, phone and cell
 * strings, map limits and traffic timing. Codes reuse the same numbers across groups, so a value
 * is only unique within the group it is compared against.
 */
package com.veltebex.lingtumap.constants;

public final class Constant {
	private Constant() {

	}

	/**
	 * Stays null until setDevicePath is called; the setter stores whatever string it is given,
	 * null included.
	 */
	public static String DEVICEPATH;

	public static void setDevicePath(String pathStr) {
		DEVICEPATH = pathStr;
	}

	public static final String ROOTPATH = "/data/data/com.veltebex.lingtumap/";
	public static final int AROUNDSEARCH = 1024;

	/**
	 * Being static, each holds a single process-wide value; the transient modifier does not change
	 * that.
	 */
	public static transient int currentLo = 0;
	public static transient int currentLa = 0;

	public static int DELAY = 60000;

	public static final int SEARCH_SCOPE = 500;

	public static final int REFRESHBUBBLE = 100;
	public static final int DIALOG_ABOUT = 1;
	// 请求地址
	public static final int GET_ADDRESS = 1000;
	public static final int POI_SEARCHRESULT_FAIL = 5000;
	public static final int POI_SEARCHRESULT_SUCCESS = 5001;

	// 版本列表请求
	public static final int CITYLISTVERTION = 2000;

	// 版本列表返回
	public static final int CITYLIST = 2001;

	public static final byte CITYLIST_UPDATE_SUCC = 20;
	public static final byte CITYLIST_UPDATE_FAIL = 21;

	/**
	 * Non-final so that setSearchHost can replace it; the literal here is repeated in
	 * setSearchHost, and the two must stay equal for a reset to restore this value.
	 */
	public static String SEARCH_HOST = "http://location.example:8090/LocalSearch?LocalSearch3";
	public static String CURRENTPOINT_HOST = "http://geocode.example/gc?pos=";

	// 城市版本列表
	public static final String CITYLIST_HOST = "http://cities.example/getltadmin?key=citylist";

	public static final String UPDATEVERSION_HOST = "http://updates.example/mac/mac_update.txt";

	public static final String CITYLISTVERSION_HOST = "http://cities.example/getltadmin?key=version";

	/**
	 * These update codes reuse 5000 and 5001 from POI_SEARCHRESULT_FAIL and
	 * POI_SEARCHRESULT_SUCCESS, so the two groups cannot be told apart if they reach the same
	 * handler.
	 */
	public static final int DEALUPDATE = 5000;
	public static final int DEALUPDATEDOWN = 5001;
	public static final int DEALUPDATEDOWNFAILD = 5002;
	public static final int DEALUPDATENONEWVERSION = 5003;

	// 查询时间超时
	public static final int NET_TIME_OUT = 8 * 1000;

	// gridMAP class
	public static final byte MSG_CITYLIST_OK = 8;
	/**
	 * Grid map codes continue on from MSG_CITYLIST_OK, running from 8 to 14.
	 */
	public static final byte MSG_GRID_OK = 9;
	public static final byte MSG_GRID_FAILED = 10;
	public static final byte MSG_GRID_CACHE = 11;
	public static final byte MSG_GRID_ERROR = 12;
	public static final byte MSG_GRID_OOM = 13;
	public static final byte MSG_GRID_TRAFFIC = 14;
	public static final int GPS_REFRESH_TIMER = 300;

	/**
	 * 交通信息
	 */
	public static String BUSSEARCH_HOST = "http://location.example:8091/bus?";
	public static String POSTOPOIINFO_HOST = "http://location.example:8098/rgc?";
	public static String TRAFFIC_HOST = "http://location.example:8096/traffic?pid=";
	public static String GRIDMAP_HOST = "location.example:8095";
	public static String ASSOCIATESEARCH_HOST = "http://location.example:8180/tps?";

	/** 网格地图客户地址 **/
	public static String GRID_MAP_SERVER_ROOT_DIR = "/";

	// 切换地图移动速度
	public static int GRID_MAP_MOVE_SPEED = 5;

	/**
	 * Starts at 1, which equals GPSSTATE_NORMAL; it is meant to hold one of the GPSSTATE_ values
	 * below, numbered 1 to 7.
	 */
	public static transient byte GPSState = 1;

	// GPS状态
	public static final byte GPSSTATE_NORMAL = 1;
	public static final byte GPSSTATE_RUN = 2;
	public static final byte GPSSTATE_SUCCESS = 3;
	public static final byte GPSSTATE_FAIL = 4;
	public static final byte GPSSTATE_CANCLE = 5;
	public static final byte GPSSTATE_EXCEPTION = 6;
	public static final byte GPSSTATE_TIMEOUT = 7;

	public static String imeiInfo = "";
	public static String phoneInfo = "1";
	/** 基站号 **/
	public static String cellid = "";
	public static final String LAT = "lat";
	public static final String LON = "lon";

	/**
	 * Falls between NAVBCPOSCHANGE (3002) and NAVRCSUC (3004) in the navigation range 3000 to
	 * 3012, so new navigation codes must avoid 3003.
	 */
	public static final int RECALCROUTE = 3003;
	// 导航线程相关
	public static final int NAVBCSEARCHSUC = 3000;
	// 导航线程发送导航画面更新
	public static final int NAVBCDRAWINFOCHANGE = 3001;
	// 导航线程发送位置改变
	public static final int NAVBCPOSCHANGE = 3002;
	// 导航回调函数返回重算路由道消息
	public static final int NAVRCSUC = 3004;
	// 导航回调函数返回更新视角消息
	public static final int NAVVPSUC = 3005;
	public static final int INITSIMULATIONSUC = 3006;
	public static final int INITNAVSUC = 3007;
	public static final int INITNAVFAILED = 3008;
	public static final int NAVFINISH = 3009;
	// GPS,网络定位失败
	public static final int SEAFAILED_NAV = 3010;
	// 网络定位失败
	public static final int NETFAILED_NAV = 3011;

	/**
	 * 距离过小
	 **/
	public static final int SHORTDISTANCE = 3012;

	public static final int DIRECTION_KEYCODE = 23;
	public static final int LOCSEAFAILED = 1001;
	/**
	 * The search result codes span 1000 to 1023; SEAFAILED shares 1000 with GET_ADDRESS, and 1024
	 * is taken by AROUNDSEARCH.
	 */
	public static final int SEAFAILED = 1000;
	public static final int LOCSEARCHSUC = 1003;
	public static final int CURSEARCHSUC = 1004;
	public static final int AROUNDSEARCHSUC = 1005;
	public static final int BUSBSSTARTSEARCHSUC = 1006;
	public static final int BUSBSENDSEARCHSUC = 1007;
	public static final int BUSBSSTARTSEARCHFAILED = 1008;
	public static final int BUSBSENDSEARCHFAILED = 1009;
	public static final int BUSBCSEARCHSUC = 1010;
	public static final int BUSBCSEARCHFAILED = 1011;
	public static final int BUSBCLSEARCHSUC = 1012;
	public static final int BUSBCLSEARCHFAILED = 1013;
	public static final int BUSSEARCH = 1014;
	public static final int BUSTRANSFER = 1015;
	public static final int BUSTRANSFER_START = 1016;
	public static final int BUSTRANSFER_END = 1017;
	public static final int CURPOISEARCH = 1018;
	public static final int CURPOIAROUND = 1019;
	public static final int DRIVERNAVI = 1020;
	public static final int DRIVERNAVI_START = 1021;
	public static final int DRIVERNAVI_END = 1022;
	public static final int LOCALESEARCH = 1023;
	public static final int AROUNDSEAFAILED = 1002;

	public static final int CONNEC_INTERNET_TIMEOUT = 30000;

	public static final String KEYAROUND = "keyaround";
	public static final String KEYLOCAL = "keylocal";
	public static final String KEYCURPOI = "keycur";
	public static final String KEYBUS = "keybus";
	public static final String KEYPOINAME = "keypoiname";

	// 双击放大
	public static int VIEWMAPSCALE = 5;
	public static int SCALE_MAX = 17;
	public static int SCALE_MIN = 4;

	/**
	 * These small ids overlap one another, for example SEARCH and MYPOSINFO are both 1, so they
	 * can only be used where just one of the two is expected.
	 */
	public static final int ROUTE = 3;
	public static final int SEARCH = 1;
	public static final int CITYSELECT = 2;
	public static final int MYPOSINFO = 1;
	public static final int CLEAR = 6;
	public static final int MYPOISION = 5;
	public static final int MARK = 7;
	public static final int SNS = 13;
	public static final int CLEARCACHE = 12;
	public static final int SWITCHSTARTEND = 10;
	public static final int UPDATE = 11;
	public static final int LAYER = 4;
	public static final int ANIMATION_FRAMES = 6; // 动画帧数
	public static final int ANIMATION_TIME = 300; // 动画时间(ms)
	public static final int ANIMATION_FPS = 20;// 动画频率
	public static final int HELP = 8;
	public static final int ABOUT = 9;
	/**
	 * Request and result codes for the same screen share a number, and search-result codes 5 to 7
	 * equal the bus request codes, so a result is identified by the pair of request and result
	 * code.
	 */
	public static final int iSearchActivityRequest = 1;
	public static final int iSearchActivityResult = 1;
	public static final int iProSelectActivityRequset = 2;
	public static final int iProSelectActivityResult = 2;
	public static final int iPoiInfoListActivityRequest = 3;
	public static final int iPoiInfoListActivityResult = 3;
	public static final int iSearchResultActivityRequest = 4;
	public static final int iSearchResultActivityResultMap = 4;
	public static final int iSearchResultActivityResultRoute = 5;
	public static final int iSearchResultActivityResultAround = 6;
	public static final int iSearchResultActivityResultPhone = 7;
	public static final int iBusEditActivityRequest = 5;
	public static final int iBusPlanActivityRequest = 6;
	public static final int iBusPlanActivityResult = 13;
	public static final int iBusDetailActivityRequest = 7;
	public static final int iBusDetailActivityResult = 14;
	public static final int iBusEditActivityResultSetStart = 8;
	public static final int iBusEditActivityResultSetEnd = 9;
	public static final int iBusEditActivityResultShowStarts = 10;
	public static final int iBusEditActivityResultShowEnds = 11;
	public static final int iBusEditActivityResultWrapper = 12;

	public static final int LONGPRESS = 3501;
	/**
	 * Derived from LONGPRESS, giving 3502 for MYPOS and 3503 for LONGPRESS_FAIL.
	 */
	public static final int MYPOS = LONGPRESS + 1;
	public static final int LONGPRESS_FAIL = LONGPRESS + 2;

	// 公交换乘UI
	public static final int CROSS_PROGRESS = 6001;

	public static final int INFOLIST = 363;

	// 地理编码 回传的BUS数组
	public static final int BUS_LNG_LAT_POS = 0;
	public static final int BUS_NAME_POS = 1;

	/**
	 * Integer coordinate bounds in the same scale as the cityRegion rows; they are non-final and
	 * can be changed at runtime.
	 */
	public static int MAX_LONGITUDE = 13657591;
	public static int MIN_LONGITUDE = 7340000;
	public static int MAX_LATITUDE = 5523685;
	public static int MIN_LATITUDE = 323936;
	public static int myCollectionNum = 20;

	public static boolean CURR_TRAFFIC_FLAG = false;
	/**
	 * Set from the clock once, when the class is first loaded; CURR_TRAFFIC_REFRESH works out to 5
	 * * 60 * 1000 = 300000 milliseconds.
	 */
	public static long CURR_TRAFFIC_TIMESTAMP = System.currentTimeMillis();
	public static long CURR_TRAFFIC_REFRESH = 5 * 60 * 1000;// 5分钟刷新一次

	public static final int NORMALSEARCH_CLASS = 10000;
	public static final int MYPOS_AROUNDSEARCH = 1;
	public static final int MYPOS_BACKMAP = 2;
	public static final int MYPOS_CALCROUTE = 3; // 自己原来的初始化路径

	// 搜索范围限制在180KM
	public static final int SCREEN_SEARCH_SCOPE = 180 * 1000;

	// map状态定义
	public static final int MAP_STATE_BROWSE = 4000;
	public static final int MAP_STATE_SETSTART = 4001;
	public static final int MAP_STATE_SETEND = 4002;
	public static final int MAP_STATE_VIEWROUTE = 4003;
	public static final int MAP_STATE_VIEWMYPOS = 4004;
	public static final int MAP_STATE_SEARCHRESULT = 4005;
	public static final int MAP_STATE_AROUNDRESULT = 4006;
	public static final int MAP_STATE_SEARCHDETAIL_DIRECT = 4007;
	public static final int MAP_STATE_SEARCHDETAIL_INDIRECT = 4008;
	public static final int MAP_STATE_SELECTSTART = 4009;
	public static final int MAP_STATE_SELECTEND = 4010;
	public static final int MAP_STATE_SEARCHLIST = 4011;
	public static final int MAP_STATE_CHANGE = 4012;
	public static final int MAP_STATE_CHANGE_SCALE = 4013;

	/**
	 * Each row holds two values within MIN_LONGITUDE to MAX_LONGITUDE, then two within
	 * MIN_LATITUDE to MAX_LATITUDE, each pair ascending; the array and its rows can be changed at
	 * runtime.
	 */
	public static long[][] cityRegion = {
			{ 11583729, 11722834, 3937324, 4059322 },// 北京
			{ 12100450, 12192103, 3067227, 3197034 },// 上海
			{ 12324366, 12400873, 4159515, 4192223 },// 沈阳
			{ 11375591, 11447529, 2244260, 2284606 },// 深圳
			{ 10383009, 10430924, 3051633, 3083554 },// 成都
			{ 10641473, 10667668, 2943561, 2966399 },// 重庆
			{ 11307813, 11351563, 2298958, 2323958 } // 广州
	};

	// 传入null时恢复默认检索地址
	public static void setSearchHost(String host) {
		// Only null restores the default; any other string, including an empty one, is stored
		// unchanged.
		if (host == null) {
			SEARCH_HOST = "http://location.example:8090/LocalSearch?LocalSearch3";
		} else {
			SEARCH_HOST = host;
		}
	}
	
}
