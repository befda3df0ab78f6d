package com.welnelio.elocal;

/** 1 while a POI detail is opened on the way back to a caller (the detail screen hides the type row once). */
public class ReturnFlags {
	public static int flag = 0;
}
