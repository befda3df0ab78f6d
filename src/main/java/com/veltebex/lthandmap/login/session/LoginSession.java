package com.veltebex.lthandmap.login.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.welnelio.elocal.LoginActivity;
import com.welnelio.elocal.model.UserInfo;
import com.welnelio.elocal.util.LoginUtil;

/**
 * The login of the older screens, kept in the main program's login (LoginUtil): the account is the
 * phone number, the user id its muid. Nothing is logged in until init (or saveAccount) has given it
 * a Context; the program calls init where it sets up.
 */
public class LoginSession {
	public static boolean initialized = false;

	private static Context context;

	private static UserInfo pending;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
		initialized = true;
	}

	private static UserInfo user() {
		return context == null ? null : LoginUtil.getUserInfo(context);
	}

	public static boolean isLoggedIn() {
		return user() != null;
	}

	public static String getUserId() {
		UserInfo u = user();
		return u == null ? null : u.muid;
	}

	public static String getAccountId() {
		UserInfo u = user();
		return u == null ? null : u.custId;
	}

	public static String getAccount() {
		UserInfo u = user();
		return u == null ? null : u.phone;
	}

	/** Accounts are phone numbers; the login keeps no e-mail address. */
	public static String getEmail() {
		return null;
	}

	/** Saves the account and password for the next start; setLoggedIn(true) then logs it in. */
	public static void saveAccount(Context ctx, String account, String password, String muid, String loginType,
			String accountType, boolean autoLogin) {
		context = ctx.getApplicationContext();
		LoginUtil.setLoginParams(context, account, password);
		pending = new UserInfo();
		pending.phone = account;
		pending.muid = muid;
	}

	public static void setLoggedIn(boolean loggedIn) {
		if (context != null) {
			LoginUtil.setUserInfo(context, loggedIn ? pending : null);
		}
	}

	public static void clear() {
		if (context != null) {
			LoginUtil.setLoginParams(context, null, null);
			LoginUtil.setUserInfo(context, null);
		}
	}

	/** Opens the login screen; the caller gets its result under requestCode. */
	public static void startLogin(Activity activity, int requestCode) {
		activity.startActivityForResult(new Intent(activity, LoginActivity.class), requestCode);
	}
}
