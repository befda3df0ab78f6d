/*
 * Builds request Bundles for RequestSender and reads the result code, message and body out of
 * reply Bundles. Most builders map positional string arguments onto typed keys through strings,
 * which skips any pair whose key or value is null. The user helper adds the logged-in user's id,
 * and app adds an app id. Several readers and builders are aliases of others. A reply without a
 * result code reads as a network error.
 */
package com.renvelin.lbswm.api;

import android.content.Context;
import android.os.Bundle;

import com.veltebex.lthandmap.login.session.LoginSession;

/**
 * The numbered requests that RequestSender posts: builders of the request Bundles and readers of
 * the reply Bundles (typed keys; stubs/server/protocol.md, section 6). A null argument is left out
 * of the request.
 */
public class ApiRequest {
	/**
	 * The reply's numeric result lives under this key, and isSuccess takes 0 as success.
	 */
	static final String RESULT_CODE = "int_result_code";
	static final String RESULT_MESSAGE = "str_result_message";
	/** The result code of a request that got no reply. */
	public static final int NETWORK_ERROR = -1;

	/**
	 * Entries match the arguments of buildParams one to one. A null key drops its argument, so a10
	 * to a13 and a15 never reach the request.
	 */
	private static final String[] MERCHANT_KEYS = { "str_poi_id", "str_type", "str_name", "str_phone", "str_address",
			"str_category", "str_longitude", "str_latitude", "str_content", null, null, null, null, "str_device", null,
			"str_email", "str_city_code", "str_area_code" };
	private static final String[] CORRECTION_KEYS = { "str_user_id", "str_type", null, "str_name", "str_address",
			"str_phone", "str_latitude", "str_longitude", null, null, null, null, null, "str_device", null, null,
			"str_week", "str_time" };
	private static final String[] ADD_MERCHANT_KEYS = { "str_type", "str_category_index", null, null, "str_name",
			"str_address", "str_phone", "str_latitude", "str_longitude", null, null, null, null, null, null, null,
			"str_device", null, null, "str_week", "str_time" };
	private static final String[] USER_INFO_KEYS = { "str_nick_name", "str_user_name", "str_sex", "str_birthday",
			"str_address", "str_profession", "str_hobby", "str_photo" };

	/**
	 * Pairs keys[i] with values[i], so values must be at least as long as keys. Example: keys
	 * str_account and str_account_type with values "u1" and null give a Bundle holding only
	 * str_account.
	 */
	private static Bundle strings(String[] keys, String... values) {
		Bundle b = new Bundle();
		for (int i = 0; i < keys.length; i++) {
			if (keys[i] != null && values[i] != null) {
				b.putString(keys[i], values[i]);
			}
		}
		return b;
	}

	private static Bundle user() {
		// When nobody is logged in, the id is null and the Bundle comes back empty, so callers get
		// no user key.
		return strings(new String[] { "str_user_id" }, LoginSession.getUserId());
	}

	private static Bundle app(int appId) {
		Bundle b = new Bundle();
		b.putInt("int_app_id", appId);
		return b;
	}

	// ---- readers ----

	public static int getResultCode(Bundle reply) {
		// A reply with no result code, as for a request that got no reply, reads as NETWORK_ERROR
		// (-1), which isSuccess treats as failure.
		return reply.getInt(RESULT_CODE, NETWORK_ERROR);
	}

	/**
	 * Returns the same value as getResultCode, just as getErrorMessage mirrors getResultMessage.
	 */
	public static int getErrorCode(Bundle reply) {
		return getResultCode(reply);
	}

	public static boolean isSuccess(Bundle reply) {
		return getResultCode(reply) == 0;
	}

	public static String getResultMessage(Bundle reply) {
		// Returns null when the reply carries no message.
		return reply.getString(RESULT_MESSAGE);
	}

	public static String getErrorMessage(Bundle reply) {
		return getResultMessage(reply);
	}

	/** The reply's "body", which only a successful reply carries. */
	public static Bundle getData(Bundle reply) {
		// Returns null when the key is absent, and AdsRequester.items turns that into an empty
		// array.
		return reply.getBundle("body");
	}

	public static Bundle parseResponse(Bundle reply) {
		return getData(reply);
	}

	// ---- app store: 2 statistics, 3 app infos / upgrade, 4 details, 5/6 comments, 25/26 images ----

	public static Bundle buildStatisticsRequest(Context ctx) {
		// Statistics, app info and launch requests take no parameters and get an empty Bundle.
		return new Bundle();
	}

	public static Bundle buildAppInfoRequest(Context ctx) {
		return new Bundle();
	}

	public static Bundle buildUpgradeRequest(Context ctx, int appId) {
		return app(appId);
	}

	/**
	 * The app id is always sent. Either size left null is simply not sent.
	 */
	public static Bundle buildAppInfoRequest(Context ctx, int appId, String logoSize, String imageSize) {
		Bundle b = app(appId);
		b.putAll(strings(new String[] { "str_logo_size", "str_image_size" }, logoSize, imageSize));
		return b;
	}

	/**
	 * page and offset go out as given, with no range check here.
	 */
	public static Bundle buildCommentListRequest(Context ctx, int appId, int page, int offset) {
		Bundle b = app(appId);
		b.putInt("int_page", page);
		b.putInt("int_offset", offset);
		return b;
	}

	/** A comment on the app (request 6), under the user logged in if any. */
	public static Bundle buildCommentRequest(Context ctx, int appId, float rating, String content) {
		Bundle b = app(appId);
		// putAll merges in the user id, if any, next to the app id already set.
		b.putAll(user());
		b.putFloat("float_rating", rating);
		// A null content leaves only the app id, the rating and the user id.
		b.putAll(strings(new String[] { "str_content" }, content));
		return b;
	}

	public static Bundle buildImageParams(Context ctx, String type, String key) {
		return strings(new String[] { "str_image_type", "str_image_key" }, type, key);
	}

	public static Bundle buildAppActiveImageParams(Context ctx) {
		return new Bundle();
	}

	// ---- merchants: 29 add, 30 correction, 31 launch ----

	public static Bundle buildParams(Context ctx, String poiId, String type, String name, String phone, String address,
			String category, String longitude, String latitude, String content, String a10, String a11, String a12,
			String a13, String device, String a15, String email, String cityCode, String areaCode) {
		// Example: with only name and device non-null, the Bundle holds just str_name and
		// str_device.
		return strings(MERCHANT_KEYS, poiId, type, name, phone, address, category, longitude, latitude, content, a10,
				a11, a12, a13, device, a15, email, cityCode, areaCode);
	}

	public static Bundle buildCorrectionRequest(Context ctx, String userId, String type, String a3, String name,
			String address, String phone, String latitude, String longitude, String a9, String a10, String a11,
			String a12, String a13, String device, String a15, String a16, String week, String time) {
		// a3, a9 to a13, a15 and a16 fall on null keys and are dropped.
		return strings(CORRECTION_KEYS, userId, type, a3, name, address, phone, latitude, longitude, a9, a10, a11, a12,
				a13, device, a15, a16, week, time);
	}

	public static Bundle buildAddMerchantRequest(Context ctx, String type, String categoryIndex, String a3, String a4,
			String name, String address, String phone, String latitude, String longitude, String a10, String a11,
			String a12, String a13, String a14, String a15, String a16, String device, String a18, String a19,
			String week, String time) {
		// a3, a4, a10 to a16, a18 and a19 are dropped by null keys, and the rest keep their
		// positions.
		return strings(ADD_MERCHANT_KEYS, type, categoryIndex, a3, a4, name, address, phone, latitude, longitude, a10,
				a11, a12, a13, a14, a15, a16, device, a18, a19, week, time);
	}

	public static Bundle buildLaunchParams(Context ctx) {
		return new Bundle();
	}

	// ---- accounts: 11 register, 14 valid code, 15/27 password, 17 profile, 19 photo, 20 update, 28 user info ----

	public static Bundle buildValidCodeRequest(Context ctx, String account, String accountType) {
		return strings(new String[] { "str_account", "str_account_type" }, account, accountType);
	}

	public static Bundle buildRegisterRequest(Context ctx, String account, String email, String password,
			String validCode, String accountType, String promotionCode) {
		// Every field is optional here: a null field is left out rather than sent empty.
		return strings(new String[] { "str_account", "str_email", "str_password", "str_valid_code",
				"str_account_type", "str_promotion_code" }, account, email, password, validCode, accountType,
				promotionCode);
	}

	/** type "1" resets the password (a new one is sent by SMS), "2" changes it from old to new. */
	public static Bundle buildPasswordRequest(Context ctx, String account, String email, String oldPassword,
			String type, String newPassword) {
		return strings(new String[] { "str_account", "str_email", "str_old_password", "str_type",
				"str_new_password" }, account, email, oldPassword, type, newPassword);
	}

	public static Bundle buildResetRequest(Context ctx, String account, String email, String oldPassword,
			String type, String newPassword) {
		// An alias of buildPasswordRequest, where the type value chooses between a reset and a
		// change.
		return buildPasswordRequest(ctx, account, email, oldPassword, type, newPassword);
	}

	public static Bundle buildProfileRequest(Context ctx) {
		// Profile and photo requests carry only the user id, or nothing when logged out.
		return user();
	}

	public static Bundle buildPhotoRequest(Context ctx) {
		return user();
	}

	public static Bundle buildUserInfoRequest(Context ctx, String userName) {
		// Starts from the user id, then adds the user name to look up when one is given.
		Bundle b = user();
		b.putAll(strings(new String[] { "str_user_name" }, userName));
		return b;
	}

	public static Bundle buildUpdateUserInfoRequest(Context ctx, String nickName, String userName, String sex,
			String birthday, String address, String profession, String hobby, String photo, int photoId) {
		Bundle b = user();
		b.putAll(strings(USER_INFO_KEYS, nickName, userName, sex, birthday, address, profession, hobby, photo));
		// photoId is always sent, even when photo is null.
		b.putInt("int_photo_id", photoId);
		return b;
	}
}
