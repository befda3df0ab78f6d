package com.renvelin.lbswm.info;

import android.content.Context;

import com.welnelio.elocal.util.CommTools;

/**
 * The build's configuration as the manifest gives it; the device info sent with requests
 * names the channel read here.
 */
public class AppConfig {
	private static String channel;

	public static void init(Context context) {
		channel = CommTools.getChannelName(context);
	}

	static String getChannel() {
		return channel;
	}
}
