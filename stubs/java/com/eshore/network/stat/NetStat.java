// Stand-in for the eshore statistics SDK's NetStat, written for this project: it keeps the settings it
// is given and the name of the page last paused, and sends nothing anywhere.
package com.eshore.network.stat;

import android.content.Context;

public class NetStat {

	private static Context sContext;
	private static short sProductId;
	private static int sChannel;
	private static String sLastPage;

	private NetStat() {
	}

	public static synchronized void init(Context context, short productId, int channel) {
		sContext = context == null ? null : context.getApplicationContext();
		sProductId = productId;
		sChannel = channel;
	}

	/** The last two values are taken and not used. */
	public static synchronized void init(Context context, short productId, int channel, int extra1, int extra2) {
		init(context, productId, channel);
	}

	/** Would report stored crash logs; there are none. */
	public static void onError(Context context) {
	}

	public static void onResumePage() {
	}

	public static synchronized void onPausePage(String pageName) {
		sLastPage = pageName;
	}

	public static synchronized void exit() {
		sContext = null;
		sLastPage = null;
	}
}
