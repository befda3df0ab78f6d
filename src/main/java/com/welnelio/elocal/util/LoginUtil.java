/*
 * Keeps login state in the "LoginInfo" preferences file. setUserInfo stores the UserInfo as Base64
 * text of its Java serialization and also caches it in a static field. getUserInfo returns that
 * cache, or loads the stored user when the cache is empty. isLogin and getUserPhone are built on
 * getUserInfo, so a user counts as logged in exactly when a UserInfo can be found. The same file
 * also holds the username and password given to setLoginParams, under separate keys.
 */
package com.welnelio.elocal.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnelio.elocal.model.UserInfo;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class LoginUtil {
	private static final String USER_INFO = "UserInfo";
	private static final String LOGIN_INFO = "LoginInfo";
	
	private static final String LOGIN_PHONE = "LoginPhone";
	
	private static final String LOGIN_PWD = "LoginPwd";

	/**
	 * Process-wide cache. Once set, getUserInfo returns it without reading preferences, and only
	 * setUserInfo replaces it.
	 */
	private static UserInfo userInfo = null;

	/**
	 * 返回用户的手机号
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserPhone(final Context context) {
		UserInfo userInfo = getUserInfo(context);
		// Returns an empty string, not null, when no one is logged in.
		return null != userInfo ? userInfo.phone : "";
	}

	/**
	 * 判断是否登录
	 * 
	 * @param context
	 * @return true为已经登录
	 */
	public static boolean isLogin(final Context context) {
		UserInfo userInfo = getUserInfo(context);
		return null != userInfo;
	}

	/**
	 * 设置登录信息
	 * 
	 * @param context
	 * @param userInfo
	 */
	public static void setUserInfo(final Context context,
			final UserInfo userInfo) {
		// The cache is updated before serializing, so this process sees the new user even if the
		// write fails. Passing null stores a serialized null, which reads back as null and so
		// counts as logged out.
		LoginUtil.userInfo = userInfo;

		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();// 序列化
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(userInfo);
			String userInfoBase64 = new String(Base64.encode(baos.toByteArray(), Base64.NO_WRAP));
			SharedPreferences spLoginInfo = context.getSharedPreferences(LOGIN_INFO,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spLoginInfo.edit();
			editor.putString(USER_INFO, userInfoBase64);
			editor.commit();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 取得用户信息
	 * 
	 * @param context
	 * @return 如果取得信息为空就没有登录
	 */
	public static UserInfo getUserInfo(final Context context) {
		SharedPreferences spLoginInfo = context.getSharedPreferences(
				LOGIN_INFO, Context.MODE_PRIVATE);
		String userInfoBase64 = spLoginInfo.getString(USER_INFO, null);
		// The cache wins: the stored string is decoded only while the static field is null. A
		// failed decode leaves it null, which isLogin reads as logged out.
		if (null == userInfo && null != userInfoBase64) {
			byte[] base64Bytes = Base64.decode(userInfoBase64.getBytes(), Base64.NO_WRAP);
			ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);// 反序列化
			try {
				ObjectInputStream ois = new ObjectInputStream(bais);
				userInfo = (UserInfo) ois.readObject();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return userInfo;

	}

	public static void setLoginParams(Context context, String username,
			String password) {
		SharedPreferences setting = context.getSharedPreferences(LOGIN_INFO,
				Context.MODE_PRIVATE);
		// Saved in the same file as the serialized user but under their own keys; setUserInfo does
		// not change them.
		setting.edit().putString(LOGIN_PHONE, username)
				.putString(LOGIN_PWD, password).commit();
	}

	public static String getLoginPhoneParams(Context context) {
		SharedPreferences setting = context.getSharedPreferences(LOGIN_INFO,
				Context.MODE_PRIVATE);
		// Null when setLoginParams has never been called.
		return setting.getString(LOGIN_PHONE, null);
	}

	public static String getLoginPwdParams(Context context) {
		SharedPreferences setting = context.getSharedPreferences(LOGIN_INFO,
				Context.MODE_PRIVATE);
		return setting.getString(LOGIN_PWD, null);
	}

}
