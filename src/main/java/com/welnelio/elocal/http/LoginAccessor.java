package com.welnelio.elocal.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.welnelio.elocal.model.HttpResult;
import com.welnelio.elocal.model.PasswordRequest;
import com.welnelio.elocal.model.PasswordResult;
import com.welnelio.elocal.model.RegisterRequest;
import com.welnelio.elocal.model.UserInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/**
 * Account calls: login, IMSI login, SMS code, registration, password and avatar. They follow the
 * same rules as Accessor (see stubs/server/protocol.md, section 3). None of them throws. Network
 * trouble gives null. A reply that arrived has a non-null status ("00" = success).
 * The muid of a UserInfo is the user id that every other call sends as userId. Callers save the
 * UserInfo with LoginUtil.setUserInfo.
 */
public class LoginAccessor {

	private static final String TAG = "LoginAccessor";

	private static final String SERVICE = "userApiService";

	/** Logs in with phone number and password. */
	public static UserInfo login(Context context, String phone, String password) {
		HashMap<String, String> params = Accessor.serviceParams(context, SERVICE,
				"login");
		params.put("phone", phone);
		params.put("password", password);
		return toUserInfo(Accessor.post(context, params));
	}

	/** Logs in with the SIM's IMSI. Result "100090" means no user is bound to it. */
	public static UserInfo imsiAuth(Context context, String imsi) {
		HashMap<String, String> params = Accessor.serviceParams(context, SERVICE,
				"imsiAuth");
		params.put("imsi", imsi);
		return toUserInfo(Accessor.post(context, params));
	}

	/** Asks for a registration SMS code. Result "100004" means the phone is already registered. */
	public static HttpResult getSmsCode(Context context, String phone) {
		HashMap<String, String> params = Accessor.serviceParams(context, SERVICE,
				"getSmsCode");
		params.put("phone", phone);
		return Accessor.toHttpResult(Accessor.post(context, params));
	}

	/** Registers a user. checkMobileId is the SMS code. */
	public static UserInfo register(Context context, RegisterRequest request) {
		HashMap<String, String> params = Accessor.serviceParams(context, SERVICE,
				"register");
		if (request != null) {
			params.put("phone", request.phone);
			params.put("password", request.password);
			params.put("checkMobileId", request.checkMobileId);
			params.put("realName", request.realName);
			params.put("sex", request.sex);
			params.put("email", request.email);
			params.put("regioncode", request.regioncode);
			params.put("certificateType", request.certificateType);
			params.put("certificateCode", request.certificateCode);
		}
		return toUserInfo(Accessor.post(context, params));
	}

	/**
	 * setPwdType "1": forgotten password, the server texts a new one to phone. "2": change from
	 * oldPassword to newPassword ("100007" = wrong old password).
	 */
	public static PasswordResult setPassword(Context context,
			PasswordRequest request) {
		HashMap<String, String> params = Accessor.serviceParams(context, SERVICE,
				"setPassword");
		if (request != null) {
			params.put("setPwdType", request.setPwdType);
			params.put("phone", request.phone);
			params.put("oldPassword", request.oldPassword);
			params.put("newPassword", request.newPassword);
		}
		JSONObject reply = Accessor.post(context, params);
		PasswordResult result = JsonBinder.bind(reply, PasswordResult.class);
		if (result == null) {
			return null;
		}
		result.result = Accessor.status(reply, "result");
		return result;
	}

	/** GET &lt;base&gt;/userpic?muid=.. : the avatar of the user. */
	public static String getUserPicUrl(String muid) {
		return Accessor.getServerUrl() + "/userpic?muid=" + Accessor.encode(muid);
	}

	/** Uploads the avatar as JPEG to POST &lt;base&gt;/userpic?muid=.. . */
	public static HttpResult setUserPic(Context context, String muid, Bitmap image) {
		Accessor.init(context);
		if (image == null) {
			return null;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (!image.compress(Bitmap.CompressFormat.JPEG, 90, baos)) {
				Log.w(TAG, "avatar could not be encoded");
				return null;
			}
			String body = MyHttpHelper.doPostBytes(context, getUserPicUrl(muid),
					"image/jpeg", baos.toByteArray());
			if (body == null || body.trim().length() == 0) {
				return null;
			}
			return Accessor.toHttpResult(new JSONObject(body.trim()));
		} catch (Exception e) {
			Log.w(TAG, "avatar upload failed: " + e);
			return null;
		}
	}

	/**
	 * Fills a UserInfo. The status goes into result. On success muid is never null, because
	 * callers test muid.equals("").
	 */
	private static UserInfo toUserInfo(JSONObject reply) {
		UserInfo info = JsonBinder.bind(reply, UserInfo.class);
		if (info == null) {
			return null;
		}
		info.result = Accessor.status(reply, "result");
		if (Accessor.RESULT_OK.equals(info.result) && info.muid == null) {
			info.muid = "";
		}
		return info;
	}
}
