package com.welnelio.elocal.pushservice;

import com.welnelio.elocal.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The notification icon of each push message type (100: a page to open).
 */
public class NotificationIcons {
	private static final Map<Integer, Integer> ICONS = new HashMap<Integer, Integer>();

	static {
		ICONS.put(100, R.drawable.ic_launcher);
	}

	public static Map<Integer, Integer> getIcons() {
		return ICONS;
	}
}
