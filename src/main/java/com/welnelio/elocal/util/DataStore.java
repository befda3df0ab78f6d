package com.welnelio.elocal.util;

import android.content.Context;

import com.welnelio.elocal.VeltebexGlobalApplication;
import com.veltebex.lthandmap.login.session.LoginSession;
import com.veltebex.mapapi.PoiItem;

import java.util.List;

/**
 * What the older screens know of the user and of the merchant at hand: the user is the login
 * session's, the merchant the map program's current search result (the application's data list at
 * its current index). Without a result every merchant value is null.
 */
public class DataStore {
	private static DataStore instance;
	private VeltebexGlobalApplication app;

	public static synchronized DataStore getInstance() {
		if (instance == null) {
			instance = new DataStore();
		}
		return instance;
	}

	/** Called where the application sets up. */
	public static void init(Context context) {
		getInstance().app = (VeltebexGlobalApplication) context.getApplicationContext();
	}

	private PoiItem merchant() {
		List list = app == null ? null : app.getDataList();
		if (list == null || app.getCurrentIndex() >= list.size()) {
			return null;
		}
		return (PoiItem) list.get(app.getCurrentIndex());
	}

	public String getUserId() {
		return LoginSession.getUserId();
	}

	public String getMerchantId() {
		PoiItem poi = merchant();
		return poi == null ? null : poi.getPoiId();
	}

	public String getMerchantName() {
		PoiItem poi = merchant();
		return poi == null ? null : poi.getTitle();
	}

	public String getMerchantPhone() {
		PoiItem poi = merchant();
		return poi == null ? null : poi.getTel();
	}

	public String getMerchantAddress() {
		PoiItem poi = merchant();
		return poi == null ? null : poi.getSnippet();
	}

	public String getMerchantType() {
		PoiItem poi = merchant();
		return poi == null ? null : poi.getTypeDes();
	}

	/** Degrees, e.g. "113.3246" for E5 11332460. */
	public String getLongitude() {
		PoiItem poi = merchant();
		return poi == null ? null : String.valueOf(poi.getPoint().getLongitudeE5() / 100000.0);
	}

	public String getLatitude() {
		PoiItem poi = merchant();
		return poi == null ? null : String.valueOf(poi.getPoint().getLatitudeE5() / 100000.0);
	}

	/** The code of the city searched in ("" when none is known). */
	public String getCityCode() {
		return app == null ? null : CommTools.getCityCode(app, app.getSearchCity());
	}

	/** The map program keeps no area code. */
	public String getAreaCode() {
		return null;
	}
}
