/*
 * Declares one hook that is handed a Context and a RocketView.
 */
package com.renvelin.rocket;

import android.content.Context;

public interface CustomerJavascriptInterface {
	void addJavascriptInterface(Context context, RocketView view);
}
