package com.welnelio.elocal;

import android.content.Context;
import android.os.Build;

import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.util.PhoneUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the map program's POI searches tell the server about the device and the client.
 */
public class UserInfoHelper {
	private final Context context;

	public UserInfoHelper(Context context) {
		this.context = context;
	}

	/** The device id, "" where the phone gives none or it may not be read. */
	public String getImei() {
		try {
			String imei = PhoneUtil.getEsn(context);
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	public String getVersion() {
		return CommTools.getVersionName(context);
	}

	public String getOsName() {
		return "Android " + Build.VERSION.RELEASE;
	}

	public String getSerial() {
		return Build.SERIAL;
	}

	/** The device's id: its IMEI, else its serial. */
	public String getMobileUuid() {
		return getImei().length() > 0 ? getImei() : getSerial();
	}

	/** Device id, client version, system and model in one JSON object. */
	public String getJsonText() {
		try {
			return new JSONObject().put("imei", getImei()).put("version", getVersion()).put("os", getOsName())
					.put("model", PhoneUtil.getModel()).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
