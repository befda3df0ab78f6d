/*
 * Process-wide mutable statics: an Android context, a progress dialog and a flag for cancelling
 * simulated navigation.
 */
package com.veltebex.onlinenav;

import android.app.ProgressDialog;
import android.content.Context;

public class VeltebexGlobalConstant {
	public static Context sContext = null;
	public static ProgressDialog pDialog = null;
	
	public static boolean bSimNaviCanceld = false;
}
