// Stand-in for the Baidu statistics SDK's StatService, written for this project: page resume/pause
// calls are accepted and nothing is recorded or sent.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	private StatService() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
