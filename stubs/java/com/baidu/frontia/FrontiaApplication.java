// Stand-in for the Baidu Frontia SDK's FrontiaApplication, written for this project: the one static
// set-up call the application makes; there is no Frontia service behind it, so it only notes the call.
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {

	private static Context sContext;

	private FrontiaApplication() {
	}

	public static synchronized void initFrontiaApplication(Context context) {
		sContext = context == null ? null : context.getApplicationContext();
	}
}
