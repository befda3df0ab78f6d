package com.renvelin.ads.csdata;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.renvelin.ads.data.CouponStore;
import com.renvelin.ads.ui.CouponListAdapter;
import com.renvelin.lbswm.api.ApiRequest;
import com.renvelin.lbswm.api.RequestSender;
import com.veltebex.mapapi.GeoPoint;

/**
 * The ads requests (stubs/server/protocol.md section 6): 21 asks for the hot POIs, ads and coupons
 * of a map area, a keyword or a city, one page of coupons at a time; 22 reports which of the
 * coupons ("2") or ads ("4") last received were shown. The reply goes to the callback Handler.
 */
public class AdsRequester {
	static final int CODE_ADS = 21;
	static final int CODE_SHOW = 22;

	public static void request(Context ctx, GeoPoint center, GeoPoint min, GeoPoint max, int zoom,
			GeoPoint location, String keyword, int type, String city, String pkg, int pageSize, int page,
			Handler callback) {
		Bundle b = new Bundle();
		putPoint(b, "str_center", center);
		putPoint(b, "str_min", min);
		putPoint(b, "str_max", max);
		putPoint(b, "str_location", location);
		b.putInt("int_zoom", zoom);
		b.putInt("int_type", type);
		b.putInt("int_page_size", pageSize);
		b.putInt("int_page", page);
		if (keyword != null) {
			b.putString("str_keyword", keyword);
		}
		if (city != null) {
			b.putString("str_city", city);
		}
		if (pkg != null) {
			b.putString("str_package", pkg);
		}
		RequestSender.send(ctx, callback, CODE_ADS, b);
	}

	/** The first page of coupons for a keyword in a city into the adapter, then the reply to the callback. */
	public static void requestAds(final CouponListAdapter adapter, GeoPoint location, String keyword, String city,
			final Handler callback) {
		request(adapter.getContext(), location, null, null, 0, location, keyword, 0, city, null, 8, 0,
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						adapter.setCoupons(items(ApiRequest.getData(msg.getData()), "array_coupons"));
						callback.sendMessage(Message.obtain(msg));
					}
				});
	}

	public static void submitShow(Context ctx, String type, Handler callback) {
		StringBuilder ids = new StringBuilder();
		for (Bundle item : "2".equals(type) ? CouponStore.getCoupons() : CouponStore.getAds()) {
			ids.append(ids.length() == 0 ? "" : ",").append(item.getString("str_id"));
		}
		Bundle b = new Bundle();
		b.putString("str_type", type);
		b.putString("str_ids", ids.toString());
		RequestSender.send(ctx, callback, CODE_SHOW, b);
	}

	/** The items of a reply array ("0", "1", ...); none when the body or the array is missing. */
	public static Bundle[] items(Bundle body, String key) {
		Bundle array = body == null ? null : body.getBundle(key);
		Bundle[] items = new Bundle[array == null ? 0 : array.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = array.getBundle(String.valueOf(i));
		}
		return items;
	}

	private static void putPoint(Bundle b, String key, GeoPoint point) {
		if (point != null) {
			b.putString(key, point.getLatitudeE5() + "," + point.getLongitudeE5());
		}
	}
}
