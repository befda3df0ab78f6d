package com.renvelin.lbswm.content;

import android.net.Uri;

/**
 * The app records of AppInfoProvider: "appinfo" for all of them, "appinfo/#" for one by _id (the
 * app's id in the store).
 */
public class AppInfoContract {
	public static final Uri CONTENT_URI = Uri.parse("content://com.renvelin.lbswm.content.appinfoprovider/appinfo");
}
