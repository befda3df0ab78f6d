package com.welnelio.elocal;

/** 1 while a POI detail is opened from a widget (the detail screen hides the type row once). */
public class WidgetFlags {
	public static int flag = 0;
}
