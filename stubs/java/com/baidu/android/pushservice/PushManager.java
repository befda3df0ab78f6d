// Stand-in for the Baidu push SDK's PushManager, written for this project: it keeps the api key and the
// tags it is given and contacts no push server, so no bind, tag or message callbacks ever arrive.
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PushManager {

	private static String sApiKey;
	private static boolean sLbsEnabled;
	private static final Set<String> sTags = new LinkedHashSet<String>();

	private PushManager() {
	}

	/** Remembers the key; without the push service no onBind follows. */
	public static synchronized void startWork(Context context, int loginType, String apiKey) {
		sApiKey = apiKey;
	}

	public static synchronized void enableLbs(Context context) {
		sLbsEnabled = true;
	}

	/** The receiver's onListTags would carry the answer; this stand-in delivers none. */
	public static synchronized void listTags(Context context) {
	}

	public static synchronized void setTags(Context context, List<String> tags) {
		if (tags != null) {
			sTags.addAll(tags);
		}
	}

	public static synchronized void delTags(Context context, List<String> tags) {
		if (tags != null) {
			sTags.removeAll(new ArrayList<String>(tags));
		}
	}
}
