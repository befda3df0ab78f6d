package com.welnelio.elocal.http;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.welnelio.elocal.R;
import com.welnelio.elocal.model.ActiveItem;
import com.welnelio.elocal.model.AllTypeInfo;
import com.welnelio.elocal.model.CityInfo;
import com.welnelio.elocal.model.CouponItem;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.model.HttpResult;
import com.welnelio.elocal.model.LbsItem;
import com.welnelio.elocal.model.LocationInfo;
import com.welnelio.elocal.model.MainItem;
import com.welnelio.elocal.model.Order;
import com.welnelio.elocal.model.OrderInfo;
import com.welnelio.elocal.model.PoiTypeInfo;
import com.welnelio.elocal.model.RestaurantInfo;
import com.welnelio.elocal.model.Result;
import com.welnelio.elocal.model.TypeInfo;
import com.welnelio.elocal.model.UgcItem;
import com.welnelio.elocal.model.UserComment;
import com.welnelio.elocal.model.UserCommentResult;
import com.welnelio.elocal.model.UserInfo;
import com.welnelio.elocal.model.UserIntegral;
import com.welnelio.elocal.model.UserIntegralInfo;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.util.LoginUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The data backend of the app. Every call is a form POST to &lt;server_url&gt;/service. The
 * parameters are the common ones plus serviceName, method and the call's own. The reply is a JSON
 * object. The protocol is written down in stubs/server/protocol.md.
 * <p>
 * Callers run these methods from AsyncTask.doInBackground, so none of them throws. A network
 * error, a non-2xx reply or a reply that is not JSON gives null. A reply that arrived gives an
 * object whose status field (resultCode / result) is never null; "00" means success.
 */
public class Accessor {

	private static final String TAG = "Accessor";

	/** Used when no Context has been seen yet. Keep it equal to R.string.server_url. */
	public static final String DEFAULT_SERVER_URL = "http://api.elocal.example:8080";

	/** Status code for success. */
	public static final String RESULT_OK = "00";

	/** Status used when a reply carries no status field at all. */
	public static final String RESULT_UNKNOWN = "-1";

	/** Rows per page for paged calls. */
	public static final int PAGE_SIZE = 10;

	private static volatile String sServerUrl;
	private static volatile String sClientVersion;
	private static volatile String sChannelCode;

	/**
	 * Reads the server URL, app version and channel from the application once. Every call that
	 * takes a Context runs it first, so the static URL builders (getPicUrl, ...) use the configured
	 * server from then on.
	 */
	public static void init(Context context) {
		if (sServerUrl == null) {
			sServerUrl = stripSlash(context.getString(R.string.server_url).trim());
			sClientVersion = CommTools.getVersionName(context);
			sChannelCode = CommTools.getChannelName(context);
		}
	}

	/** The server base URL without a trailing slash, e.g. http://api.elocal.example:8080. */
	public static String getServerUrl() {
		String url = sServerUrl;
		return url != null ? url : DEFAULT_SERVER_URL;
	}

	/** &lt;base&gt;/service, where every data call is posted. */
	public static String getServiceUrl() {
		return getServerUrl() + "/service";
	}

	/**
	 * The parameters every request carries. Each call returns a new mutable map, so callers
	 * may add to it.
	 */
	public static HashMap<String, String> getCommonParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("clientType", "android");
		String version = sClientVersion;
		params.put("clientVersion", version != null ? version : "");
		String channel = sChannelCode;
		params.put("channelCode", channel != null ? channel : "");
		params.put("osVersion", Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "");
		params.put("model", Build.MODEL != null ? Build.MODEL : "");
		params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.CHINA).format(new Date()));
		return params;
	}

	// ------------------------------------------------------------------ images

	/** GET &lt;base&gt;/pic?id=..&amp;w=..&amp;h=.. for a picture id from any reply. */
	public static String getPicUrl(String imgId, int width, int height) {
		return getServerUrl() + "/pic?id=" + encode(imgId) + "&w=" + width
				+ "&h=" + height;
	}

	/** Like getPicUrl, for RestaurantInfo.imageId (adds kind=restaurant). */
	public static String getRestaurantPicUrl(String imageId, int width,
			int height) {
		return getPicUrl(imageId, width, height) + "&kind=restaurant";
	}

	// ------------------------------------------------------------------ home

	/**
	 * Home page blocks around the current position within radius km.
	 */
	public static MainItem getMainData(Context context, String radius) {
		HashMap<String, String> params = serviceParams(context,
				"homePageApiService", "getMainData");
		putLocation(context, params);
		params.put("radius", radius);
		putUserId(context, params);
		JSONObject reply = post(context, params);
		MainItem item = JsonBinder.bind(reply, MainItem.class);
		if (item == null) {
			return null;
		}
		item.resultCode = status(reply, "resultCode");
		return item;
	}

	/**
	 * The whole category tree as one AllTypeInfo (the only element of the list).
	 */
	public static DataSet<AllTypeInfo> getAllType(Context context) {
		HashMap<String, String> params = serviceParams(context,
				"featTypeApiService", "getAllFeatType");
		JSONObject reply = post(context, params);
		if (reply == null) {
			return null;
		}
		DataSet<AllTypeInfo> dataSet = new DataSet<AllTypeInfo>();
		dataSet.setResultCode(status(reply, "resultCode"));
		dataSet.setDescription(JsonBinder.string(reply, "description"));
		List<AllTypeInfo> list = new ArrayList<AllTypeInfo>();
		JSONArray array = reply.optJSONArray("list");
		if (array != null && array.length() > 0) {
			AllTypeInfo all = new AllTypeInfo();
			all.typeMap = new LinkedHashMap<TypeInfo, List<TypeInfo>>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject first = array.optJSONObject(i);
				if (first == null) {
					continue;
				}
				TypeInfo firstType = JsonBinder.bind(first, TypeInfo.class);
				List<TypeInfo> children = JsonBinder.bindList(
						first.optJSONArray("children"), TypeInfo.class);
				for (TypeInfo child : children) {
					if (child.parentCode == null) {
						child.parentCode = firstType.code;
					}
				}
				all.typeMap.put(firstType, children);
			}
			list.add(all);
		}
		dataSet.setList(list);
		dataSet.setRowCount(list.size());
		return dataSet;
	}

	// ------------------------------------------------------------------ merchants

	/**
	 * Paged merchant search. The caller's map already holds the common parameters, serviceName,
	 * method, pageSize and pageIndex.
	 */
	public static DataSet<LbsItem> requestNear(Context context,
			HashMap<String, String> params) {
		return toDataSet(post(context, params), LbsItem.class);
	}

	/**
	 * One page (10 rows) of merchants within distance km of the current position, for the map.
	 */
	public static DataSet<LbsItem> getMapList(Context context, String distance,
			int pageIndex) {
		HashMap<String, String> params = serviceParams(context,
				"prodBizInfoApiService", "getBizListBySolr");
		putLocation(context, params);
		params.put("radius", distance);
		putPage(params, pageIndex);
		return toDataSet(post(context, params), LbsItem.class);
	}

	/** Restaurant detail ("DC..." ids): a list with one RestaurantInfo. */
	public static DataSet<RestaurantInfo> getRestaurantDetail(Context context,
			String poiId) {
		HashMap<String, String> params = serviceParams(context,
				"prodBizInfoApiService", "getRestaurantDetail");
		params.put("poiId", poiId);
		putLocation(context, params);
		putUserId(context, params);
		return toDataSet(post(context, params), RestaurantInfo.class);
	}

	/** Detail of a non-restaurant merchant: a list with one LbsItem. */
	public static DataSet<LbsItem> getOtherDetail(Context context, String poiId) {
		HashMap<String, String> params = serviceParams(context,
				"prodBizInfoApiService", "getBizDetail");
		params.put("poiId", poiId);
		putLocation(context, params);
		putUserId(context, params);
		return toDataSet(post(context, params), LbsItem.class);
	}

	/**
	 * First page of comments, for a merchant (poiId) and/or a user (userId). Empty ids are not
	 * sent.
	 */
	public static UserCommentResult selectProdBizCommentList(Context context,
			String userId, String poiId) {
		HashMap<String, String> params = serviceParams(context,
				"prodBizCommentApiService", "selectProdBizCommentList");
		if (userId != null && userId.length() > 0) {
			params.put("userId", userId);
		}
		if (poiId != null && poiId.length() > 0) {
			params.put("poiId", poiId);
		}
		putPage(params, 1);
		JSONObject reply = post(context, params);
		if (reply == null) {
			return null;
		}
		UserCommentResult result = new UserCommentResult();
		result.result = status(reply, "resultCode");
		result.description = JsonBinder.string(reply, "description");
		result.setDataList(JsonBinder.bindList(reply.optJSONArray("list"),
				UserComment.class));
		return result;
	}

	/** Paged comments; the caller's map holds poiId or userId. */
	public static DataSet<UserComment> getDetailCommentList(Context context,
			HashMap<String, String> params) {
		return toDataSet(post(context, params), UserComment.class);
	}

	/** Adds a comment (userId, poiId, avgCost, content, totalScore). */
	public static Result addProdBizComment(Context context, UserComment comment) {
		HashMap<String, String> params = serviceParams(context,
				"prodBizCommentApiService", "addProdBizComment");
		if (comment != null) {
			params.put("userId", comment.userId);
			params.put("poiId", comment.poiId);
			params.put("avgCost", comment.avgCost);
			params.put("content", comment.content);
			params.put("totalScore", comment.totalScore);
		}
		if (!params.containsKey("userId") || params.get("userId") == null) {
			putUserId(context, params);
		}
		return toResult(post(context, params));
	}

	/** One activity by biz_active_id: a list with one ActiveItem. */
	public static DataSet<ActiveItem> getActive(Context context, String id) {
		HashMap<String, String> params = serviceParams(context,
				"bizActiveApiService", "getBizActiveById");
		params.put("id", id);
		putLocation(context, params);
		return toDataSet(post(context, params), ActiveItem.class);
	}

	/** One coupon by biz_coupon_id: a list with one CouponItem. */
	public static DataSet<CouponItem> getCoupon(Context context, String id) {
		HashMap<String, String> params = serviceParams(context,
				"bizCouponApiService", "getBizCouponById");
		params.put("id", id);
		putLocation(context, params);
		return toDataSet(post(context, params), CouponItem.class);
	}

	/** The hot city list. */
	public static DataSet<CityInfo> getHotCity(Context context) {
		HashMap<String, String> params = serviceParams(context, "cityApiService",
				"getHotCityList");
		return toDataSet(post(context, params), new ItemParser<CityInfo>() {
			@Override
			public CityInfo parse(JSONObject obj) {
				CityInfo city = new CityInfo();
				city.setCityCode(JsonBinder.string(obj, "cityCode"));
				city.setCityName(JsonBinder.string(obj, "cityName"));
				city.setProvinceCode(JsonBinder.string(obj, "provinceCode"));
				String firstPy = JsonBinder.string(obj, "firstPy");
				city.setFirstPy(firstPy);
				String firstLetter = JsonBinder.string(obj, "firstLetter");
				if (firstLetter == null && firstPy != null && firstPy.length() > 0) {
					firstLetter = firstPy.substring(0, 1).toUpperCase(Locale.US);
				}
				city.setFirstLetter(firstLetter);
				Double gpsX = JsonBinder.toDouble(obj.opt("gpsX"));
				if (gpsX != null) {
					city.setGpsX(gpsX.doubleValue());
				}
				Double gpsY = JsonBinder.toDouble(obj.opt("gpsY"));
				if (gpsY != null) {
					city.setGpsY(gpsY.doubleValue());
				}
				return city;
			}
		});
	}

	// ------------------------------------------------------------------ orders

	/** Books a table; the caller's map holds every order field. The list holds the new order id. */
	public static DataSet<OrderInfo> addRestaurantOrder(Context context,
			HashMap<String, String> params) {
		return toDataSet(post(context, params), new ItemParser<OrderInfo>() {
			@Override
			public OrderInfo parse(JSONObject obj) {
				OrderInfo info = new OrderInfo();
				info.setOrderId(JsonBinder.string(obj, "orderId"));
				return info;
			}
		});
	}

	/** Paged orders of a customer (custId in the caller's map). */
	public static DataSet<Order> getOrderByPage(Context context,
			HashMap<String, String> params) {
		return toDataSet(post(context, params), Order.class);
	}

	/** One order, flat in the reply. */
	public static Order getOrderDetailsById(Context context, String orderId) {
		HashMap<String, String> params = serviceParams(context,
				"orderApiService", "getOrderDetailsById");
		params.put("orderId", orderId);
		putUserId(context, params);
		JSONObject reply = post(context, params);
		Order order = JsonBinder.bind(reply, Order.class);
		if (order == null) {
			return null;
		}
		order.result = status(reply, "result");
		return order;
	}

	/** Cancels an order. */
	public static Result cancelOrder(Context context, String orderId, String phone) {
		HashMap<String, String> params = serviceParams(context,
				"orderApiService", "cancelOrder");
		params.put("orderId", orderId);
		params.put("phone", phone);
		putUserId(context, params);
		return toResult(post(context, params));
	}

	// ------------------------------------------------------------------ favourites

	/** The logged-in user follows the merchant. */
	public static Result addFollow(Context context, String poiId) {
		HashMap<String, String> params = serviceParams(context,
				"prodUserFavoriteApiService", "addProdUserFavorite");
		params.put("poiId", poiId);
		putUserId(context, params);
		return toResult(post(context, params));
	}

	/** The logged-in user stops following the merchant. */
	public static Result deleteFollow(Context context, String poiId) {
		HashMap<String, String> params = serviceParams(context,
				"prodUserFavoriteApiService", "deleteProdUserFavorite");
		params.put("poiId", poiId);
		putUserId(context, params);
		return toResult(post(context, params));
	}

	/** Paged merchants the user follows (userId in the caller's map). */
	public static DataSet<LbsItem> selectProdUserFavoriteList(Context context,
			HashMap<String, String> params) {
		return toDataSet(post(context, params), LbsItem.class);
	}

	// ------------------------------------------------------------------ user contributions

	/**
	 * Reports a merchant: type "1" new merchant, "2" changed data, "3" error report with
	 * content.
	 */
	public static Result addOrCorrectionBiz(Context context, LbsItem item,
			String type, String content) {
		HashMap<String, String> params = serviceParams(context,
				"ugcDataApiService", "addOrCorrectionBiz");
		params.put("type", type);
		params.put("content", content);
		if (item != null) {
			params.put("poiId", item.id);
			params.put("name", item.name);
			params.put("tel", item.tel);
			params.put("addr", item.addr);
			params.put("cityCode", item.cityCode);
			if (item.lng != null) {
				params.put("longitude", String.valueOf(item.lng));
			}
			if (item.lat != null) {
				params.put("latitude", String.valueOf(item.lat));
			}
			params.put("typeCode", item.typeCode);
		}
		putUserId(context, params);
		return toResult(post(context, params));
	}

	/** Paged merchant reports of the user (userId in the caller's map). */
	public static DataSet<UgcItem> getUgcByPage(Context context,
			HashMap<String, String> params) {
		return toDataSet(post(context, params), UgcItem.class);
	}

	/** Sends feedback text with an optional phone number or e-mail. */
	public static HttpResult doFeedback(Context context, String content,
			String contact) {
		HashMap<String, String> params = serviceParams(context,
				"feedbackApiService", "addFeedback");
		params.put("content", content);
		params.put("contact", contact);
		putUserId(context, params);
		return toHttpResult(post(context, params));
	}

	/** Top-level merchant categories for the add-merchant form. */
	public static DataSet<PoiTypeInfo> requestPoiType1st(Context context) {
		HashMap<String, String> params = serviceParams(context,
				"poiTypeApiService", "getPoiType1st");
		return toDataSet(post(context, params), PoiTypeInfo.class);
	}

	/** Sub-categories of a top-level category. */
	public static DataSet<PoiTypeInfo> requestPoiType2nd(Context context,
			String typeCode) {
		HashMap<String, String> params = serviceParams(context,
				"poiTypeApiService", "getPoiType2nd");
		params.put("typeCode", typeCode);
		return toDataSet(post(context, params), PoiTypeInfo.class);
	}

	// ------------------------------------------------------------------ points

	/** Paged point records (userId and type in the caller's map). */
	public static DataSet<UserIntegral> getUserIntegralRecordByType(
			Context context, HashMap<String, String> params) {
		return toDataSet(post(context, params), UserIntegral.class);
	}

	/** The point totals of a user. */
	public static UserIntegralInfo getUserIntegral(Context context, String userId) {
		HashMap<String, String> params = serviceParams(context,
				"userIntegralApiService", "getUserIntegral");
		params.put("userId", userId);
		JSONObject reply = post(context, params);
		UserIntegralInfo info = JsonBinder.bind(reply, UserIntegralInfo.class);
		if (info == null) {
			return null;
		}
		info.result = status(reply, "result");
		return info;
	}

	// ------------------------------------------------------------------ plumbing (also used by LoginAccessor)

	/** Turns one JSON object of a reply's "list" into a model object. */
	interface ItemParser<T> {
		T parse(JSONObject obj);
	}

	/** Common parameters plus serviceName and method. Also runs init(context). */
	static HashMap<String, String> serviceParams(Context context,
			String serviceName, String method) {
		init(context);
		HashMap<String, String> params = getCommonParams();
		params.put("serviceName", serviceName);
		params.put("method", method);
		return params;
	}

	/**
	 * Posts the parameters to &lt;base&gt;/service and parses the reply. Gives null on any
	 * failure: network, HTTP status, or a body that is not a JSON object.
	 */
	static JSONObject post(Context context, HashMap<String, String> params) {
		init(context);
		String method = params != null ? params.get("method") : null;
		try {
			String body = MyHttpHelper.doRequestForString(context,
					getServiceUrl(), MyHttpHelper.MODE_POST, params);
			if (body == null) {
				return null;
			}
			body = body.trim();
			if (body.length() == 0) {
				return null;
			}
			return new JSONObject(body);
		} catch (Exception e) {
			Log.w(TAG, "request " + method + " failed: " + e);
			return null;
		}
	}

	/**
	 * The reply's status: the value under key, else under the other name (result/resultCode),
	 * else RESULT_UNKNOWN. Never null.
	 */
	static String status(JSONObject reply, String key) {
		String other = "result".equals(key) ? "resultCode" : "result";
		String value = JsonBinder.string(reply, key);
		if (value == null) {
			value = JsonBinder.string(reply, other);
		}
		return value != null ? value : RESULT_UNKNOWN;
	}

	static Result toResult(JSONObject reply) {
		if (reply == null) {
			return null;
		}
		Result result = new Result();
		result.result = status(reply, "result");
		result.description = JsonBinder.string(reply, "description");
		return result;
	}

	static HttpResult toHttpResult(JSONObject reply) {
		if (reply == null) {
			return null;
		}
		HttpResult result = new HttpResult();
		result.resultCode = status(reply, "resultCode");
		result.description = JsonBinder.string(reply, "description");
		return result;
	}

	static <T> DataSet<T> toDataSet(JSONObject reply, final Class<T> cls) {
		return toDataSet(reply, new ItemParser<T>() {
			@Override
			public T parse(JSONObject obj) {
				return JsonBinder.bind(obj, cls);
			}
		});
	}

	/**
	 * Builds a DataSet from a list reply. The list is a new ArrayList, which callers may append
	 * to. When rowCount is missing, it is the number of rows in this reply.
	 */
	static <T> DataSet<T> toDataSet(JSONObject reply, ItemParser<T> parser) {
		if (reply == null) {
			return null;
		}
		DataSet<T> dataSet = new DataSet<T>();
		dataSet.setResultCode(status(reply, "resultCode"));
		dataSet.setDescription(JsonBinder.string(reply, "description"));
		List<T> list = new ArrayList<T>();
		JSONArray array = reply.optJSONArray("list");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				if (obj == null) {
					continue;
				}
				T item = parser.parse(obj);
				if (item != null) {
					list.add(item);
				}
			}
		}
		dataSet.setList(list);
		Integer rowCount = JsonBinder.toInteger(reply.opt("rowCount"));
		dataSet.setRowCount(rowCount != null ? rowCount.intValue() : list.size());
		return dataSet;
	}

	/** Adds pageSize=10 and pageIndex. */
	static void putPage(HashMap<String, String> params, int pageIndex) {
		params.put("pageSize", String.valueOf(PAGE_SIZE));
		params.put("pageIndex", String.valueOf(pageIndex < 1 ? 1 : pageIndex));
	}

	/** Adds userId = the logged-in user's muid, if there is one. */
	static void putUserId(Context context, HashMap<String, String> params) {
		UserInfo info = LoginUtil.getUserInfo(context);
		if (info != null && info.muid != null && info.muid.length() > 0) {
			params.put("userId", info.muid);
		}
	}

	/**
	 * Adds longitude, latitude and cityCode of the current (picked or located) position, if
	 * known.
	 */
	static void putLocation(Context context, HashMap<String, String> params) {
		LocationInfo loc = CommTools.getCurrentLocation(context);
		if (loc == null) {
			return;
		}
		params.put("longitude", String.valueOf(loc.getLongitude()));
		params.put("latitude", String.valueOf(loc.getLatitude()));
		String cityCode = CommTools.getCityCode(context, loc.getCityName());
		if (cityCode != null && cityCode.length() > 0) {
			params.put("cityCode", cityCode);
		}
	}

	static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private static String stripSlash(String url) {
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}
}
