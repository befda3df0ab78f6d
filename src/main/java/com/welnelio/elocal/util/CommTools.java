/*
 * Static helpers shared across the app: reading package metadata, lookups that pair parallel
 * string-array resources, hashing and input checks, network and GPS state queries, and launchers
 * for the detail, dialer and web screens. Most methods stand alone and take a Context for
 * resources or system services. The location, activity-finishing and exit helpers cast the
 * application context to CTApplication, so they need that application class. Two public static
 * fields hold a hot-city list and type info as shared state, and the detail launchers pick a
 * screen from an id prefix.
 */
package com.welnelio.elocal.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import com.welnelio.elocal.CTApplication;
import com.welnelio.elocal.OtherDetailActivity;
import com.welnelio.elocal.R;
import com.welnelio.elocal.RestaurantDetailActivity;
import com.welnelio.elocal.WebViewActivity;
import com.welnelio.elocal.model.AllTypeInfo;
import com.welnelio.elocal.model.CityInfo;
import com.welnelio.elocal.model.LocationInfo;
import com.eshore.network.stat.NetStat;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommTools {

	public static final String ELOCAL_NATIVE_DATABASE = "elocal.db";
	public static final String INIT_DB_VERSION = "DB_VERSION";
	public static final String DEFAULT_LOCATION_KEY = "default_location_key";
	public static final String FROM_CLASS_NAME = "FromClassName";
	public static final String TARGET_CLASS_NAME = "TargetClassName";
	public static final String TARGET_PACKAGE_NAME = "TargerPackageName";
	public static final String TYPE_CODE_KEY = "type_code_key";
	/**
	 * Both category levels use the same id "-1", so a comparison against either constant also
	 * matches the other.
	 */
	public static final String FIRST_TYPE_ALL_ID = "-1";
	public static final String SECOND_TYPE_ALL_ID = "-1";
	// 获取周边信息时，使用的每页数量
	public final static int PAGE_SIZE = 10;

	/**
	 * Distinct integer codes from 1500 to 1505, one for each failure or exit state.
	 */
	public static final int UNKNOWERROR = 1500;
	public static final int NETWORKUNAVAILABLE = 1501;
	public static final int NODATA = 1502;
	public static final int EXITAPP = 1503;
	public static final int UPGRADE = 1504;
	public static final int NETWORKTIMEOUT = 1505;
	

	// 检测客户端更新 MANUAL:手动更新 AUTO:自动检测更新
	public static final int UPDATE_MANUAL = 1;
	public static final int UPDATE_AUTO = 0;

	// 接口用到的常量
	public static final int DISCLAIMER_AGREE = 1;

	/**
	 * Shared mutable state that starts as null; no method in this class assigns it, so readers
	 * must handle null.
	 */
	public static List<CityInfo> sHotCityList = null;
	public static AllTypeInfo sAllTypeInfo = null;

	/**
	 * Reads versionName from this package's own PackageInfo and cuts a trailing "ctch1" marker
	 * (length minus 5), so "3.2ctch1" becomes "3.2". Returns null if the package lookup fails.
	 */
	public static String getVersionName(Context context) {
		String versionName = null;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			versionName = packageInfo.versionName;
			if(versionName.endsWith("ctch1")) versionName = versionName.substring(0, versionName.length()-5);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Reads the integer meta-data "channel_code" from the application tag and returns it as text.
	 * With no meta-data bundle the result is null, and when the bundle lacks the key Bundle.getInt
	 * yields 0, giving "0".
	 */
	public static String getChannelName(Context context) {
	    String channelCode = null;
	    PackageManager pkgManager = context.getPackageManager();
	    try {
	        ApplicationInfo appInfo = pkgManager.getApplicationInfo(context.getPackageName(),
	            PackageManager.GET_META_DATA);
	        Bundle metaDataBundle = appInfo.metaData;
			if (metaDataBundle != null) {
				channelCode = metaDataBundle.getInt("channel_code") + "";
			}
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
		return channelCode;
	}

	/**
	 * Builds a map from two parallel resource arrays, pairing order_status_id[i] with
	 * order_status_items[i], so both arrays must have the same length. An unknown id returns null,
	 * and a repeated id keeps the last name.
	 */
	public static String getOrderStatusName(Context context, String statusId) {
		String[] statusNameArray = context.getResources().getStringArray(R.array.order_status_items);
		String[] statusIdArray = context.getResources().getStringArray(R.array.order_status_id);
		HashMap<String, String> orderStatus = new HashMap<String, String>();
		for(int i = 0; i < statusIdArray.length; i ++) {
			orderStatus.put(statusIdArray[i], statusNameArray[i]);
		}
		return orderStatus.get(statusId);
	}
	/**
	 * Reverse of getOrderStatusName over the same arrays: maps a name to its id, or returns null
	 * when the name is absent.
	 */
	public static String getOrderStatusId(Context context, String statusName) {
		String[] statusNameArray = context.getResources().getStringArray(R.array.order_status_items);
		String[] statusIdArray = context.getResources().getStringArray(R.array.order_status_id);
		HashMap<String, String> orderStatus = new HashMap<String, String>();
		for(int i = 0; i < statusNameArray.length; i ++) {
			orderStatus.put(statusNameArray[i], statusIdArray[i]);
		}
		return orderStatus.get(statusName);
	}

	/**
	 * Hashes the UTF-8 bytes and renders them as 32 lowercase hex digits. The checked exceptions
	 * are rethrown unchecked because every Java platform must provide both MD5 and UTF-8.
	 */
	public static String MD5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Masking with 0xFF turns negative bytes into 0..255, and bytes below 0x10 get a
			// leading zero so each byte gives two digits, e.g. 0x0A becomes "0a" rather than "a".
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	// 判断GPS是否开启
	public static boolean isGpsEnabled(Context context) {
		LocationManager locationManager = ((LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE));
		// True only when the GPS provider is switched on; it says nothing about whether a fix
		// exists.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 判断网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean value = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the value is null, so the result stays false.
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null) {
			if (ni.isAvailable()) {
				value = true;
			}
		}

		return value;
	}

	/**
	 * 判断是否启用WIFI
	 */
	public static boolean isNetworkWifi(Context context) {
		boolean flag = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Compares the state's enum name with "CONNECTED"; any other state, including CONNECTING,
		// yields false.
		NetworkInfo.State state = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		if (state.name().equals("CONNECTED")) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * 转换String类型，去null，NULL
	 * 
	 * @param input
	 * @return
	 */
	public static String parseString(String input) {
		// Treats the literal strings "null" and "NULL" like a Java null and returns "" for all
		// three; "Null" passes through unchanged.
		if (input == null || "null".equals(input) || "NULL".equals(input)) {
			return "";
		}
		return input;
	}

	/**
	 * 打电话
	 * 
	 * @param c
	 *            上下文
	 * @param number
	 *            电话号码
	 */
	public static void callPhone(Context c, String number) {
		// ACTION_DIAL opens the dialer with the number filled in; the user still has to press
		// call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ number));
		c.startActivity(callIntent);
	}

	/**
	 * 判断email格式是否正确
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email) {
		String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		return email.matches(regex);
	}

	/**
	 * 退出程序时销毁保存的所有的Activity
	 */
	public static void finishAllActivity(Context context, boolean isBesideSelf) {
		// Walks the activity list kept by CTApplication and skips null or already finishing
		// entries. When isBesideSelf is false the activity equal to context stays open; when it is
		// true that activity is finished too.
		CTApplication app = (CTApplication) context.getApplicationContext();
		List<Activity> activityList = app.getActivityList();
		for (Activity act : activityList) {
			if (act != null && !act.isFinishing()) {
				if (isBesideSelf || !act.equals(context)) {
					act.finish();
				}
			}
		}
	}

	/**
	 * 退出应用
	 * 
	 * @param context
	 */
	public static void exitApp(Context context) {
		// Statistics are closed and activities finished before the process is killed, because
		// nothing after killProcess runs.
		NetStat.exit();
		finishAllActivity(context, true);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 根据手机分辨率从DP转成PX
	 * 
	 * @param context
	 * @param dip
	 * @return
	 */
	public static int dip2px(Context context, int dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half away from zero. At density 1.33, 3 dip gives 3.99 + 0.5 = 4.49, cast to 4,
		// and -3 dip gives -4.49, cast to -4.
		return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
	}

	/**
	 * 通过城市名得到城市Id
	 * 
	 * @param context
	 * @param cityName
	 * @return
	 */
	public static String getCityCode(Context context, String cityName) {
		// Cuts the name to a prefix: three characters for names starting with 张家, two otherwise.
		// So 张家口市 becomes 张家口 and 广州市 becomes 广州, and the name must be at least that long. When
		// StringUtil.isEmpty reports the name empty, the method returns "".
		if (!StringUtil.isEmpty(cityName)) {
			if (cityName.startsWith("张家")) {
				cityName = cityName.substring(0, 3);
			} else {
				cityName = cityName.substring(0, 2);
			}
		} else {
			return "";
		}

		// The resource is a comma-separated list of code|name pairs, and the first pair whose name
		// starts with the prefix wins. A four-digit code gets "00" appended, so 4401 becomes
		// 440100; no match returns "".
		String[] ids = context.getString(R.string.city_name_code).split(",");
		for (String str : ids) {
			String[] info = str.split("\\|");
			String code = info[0];
			String name = info[1];
			if (name.startsWith(cityName)) {
				if (code.length() == 4) {
					code += "00";
				}
				return code;
			}
		}
		return "";
	}

	/**
	 * 将参数封装为JSONObject类型
	 * 
	 * @param map
	 * @return
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static JSONObject getJSONObject(HashMap<String, Object> map) {
		JSONObject reqObject = new JSONObject();
		// Each key is cast to String. An entry that put rejects is logged and left out, and the
		// remaining entries are still copied.
		for (Map.Entry e : map.entrySet()) {
			try {
				reqObject.put((String) e.getKey(), e.getValue());
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}

		return reqObject;
	}

	/**
	 * 获取当前日期时间
	 * 
	 * @return
	 */
	public static String getTimeStamp() {
		Date date = new Date();
		// Creates a new formatter on each call, using the device's default time zone. It gives
		// year-month-day and 24-hour time separated by a space.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * 验证是否是手机号码
	 * 
	 * @param phoneNum
	 * @return
	 */
	public static boolean isValidPhone(String phoneNum) {
		boolean result = false;
		if (phoneNum != null) {
			// Accepts exactly eleven digits with no spaces or plus sign; null gives false.
			result = phoneNum.matches("[0-9]{11}");
		}
		return result;
	}

	/**
	 * banner点击后，跳转到周边淘宝英雄榜
	 * 
	 * @param context
	 */
	public static void bannerClick(Context context) {
		// Opens WebViewActivity with a fixed page address and title, passed under the "url" and
		// "title" extras.
		Intent aboutIntent = new Intent(context, WebViewActivity.class);
		aboutIntent.putExtra("url",
				"http://www.portal-site.example/activity/2014ugc/index.htm");
		aboutIntent.putExtra("title", "周边淘宝英雄榜");
		context.startActivity(aboutIntent);
	}
	
	/*
	 * 获取当前定位信息，优先使用自己选择的位置，无效则使用系统自动定位.
	 */
	public static LocationInfo getCurrentLocation(Context context) {
		// The user's chosen location takes priority. The automatic one is used only when none is
		// selected, and it may itself be null.
		LocationInfo location = ((CTApplication) context.getApplicationContext()).getLocationBySelected();
		if (location == null) {
			location = ((CTApplication) context.getApplicationContext()).getLocation();
		}
		return location;
	}

	/**
	 * 根据数据项ID类型，分别跳转到餐饮与其他产品的详情页。
	 * @param context
	 * @param poiId
	 * @param requestCode
	 */
	public static void startDetailForResult(Context context, String poiId, int requestCode) {
		// Ids starting with "DC" open the restaurant detail and all others open the general
		// detail; a null id opens nothing. The result comes back to the caller under requestCode.
		if(poiId != null) {
			if(poiId.startsWith("DC")) RestaurantDetailActivity.startForResult(context, poiId, requestCode);
			else OtherDetailActivity.startForResult(context, poiId, requestCode);
		}
	}
	/**
	 * 根据数据项ID类型，分别跳转到餐饮与其他产品的详情页。
	 * @param context
	 * @param poiId
	 */
	public static void startDetail(Context context, String poiId) {
		// Same dispatch, without the new-task flag.
		startDetail(context, poiId, false);
	}

	/**
	 * 根据数据项ID类型，分别跳转到餐饮与其他产品的详情页。
	 * @param context
	 * @param poiId
	 * @param newTaskFlags
	 */
	public static void startDetail(Context context, String poiId, boolean newTaskFlags) {
		// Same "DC" prefix rule as startDetailForResult; newTaskFlags is passed on to the target
		// screen's start method.
		if(poiId != null) {
			if(poiId.startsWith("DC")) RestaurantDetailActivity.start(context, poiId, newTaskFlags);
			else OtherDetailActivity.start(context, poiId, newTaskFlags);
		}
	}

    public static String getLocalIpAddress(Context context){
        String ip = null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface  
                    .getNetworkInterfaces();
            // Interfaces are examined in order until one yields an address. The last
            // non-link-local, non-loopback address on it wins.
            // Any exception, or no matching address, returns null.
            while (ip == null && en.hasMoreElements()) {
                NetworkInterface inf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = inf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress address = enumIpAddr.nextElement();
                    if (!address.isLinkLocalAddress() && !address.isLoopbackAddress()) {
                        // Text form of the address, dotted for IPv4 or colon-separated for IPv6,
                        // whichever the interface lists last.
                        ip = address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
        return ip;
    }
    /**
     * 获取促销信息的活动来源
     * @param context
     * @param sourceId
     */
    public static String getCouponActiveSource(Context context, String sourceId) {
    	String[] items = context.getResources().getStringArray(R.array.coupon_active_source_items);
    	// sourceId is a one-based position in text form, so "1" maps to items[0]. Non-numeric text
    	// throws NumberFormatException, and a value outside 1..length throws
    	// ArrayIndexOutOfBoundsException.
    	int index = Integer.valueOf(sourceId) - 1;
    	return items[index];
    }
    
    /**
     * 判断数据项类型是否属于健康类
     * @param context
     * @param typeCode
     * @return
     */
    public static boolean isTypeHealth(Context context, String typeCode) {
    	// Prefix match against the health codes, so a code "A01" matches an entry "A"; null gives
    	// false.
    	if(typeCode != null) {
    		String[] typeArray = context.getResources().getStringArray(R.array.health_type_code_items);
    		for (String type : typeArray) {
    			if(typeCode.startsWith(type)) return true;
    		}
    	}
    	return false;
    }
    /**
     * 判断数据项类型是否属于旅游类
     * @param context
     * @param typeCode
     * @return
     */
    public static boolean isTypeTravel(Context context, String typeCode) {
    	// Same prefix rule as isTypeHealth, checked against the travel code array.
    	if(typeCode != null) {
    		String[] typeArray = context.getResources().getStringArray(R.array.travel_type_code_items);
    		for (String type : typeArray) {
    			if(typeCode.startsWith(type)) return true;
    		}
    	}
    	return false;
    }
}
