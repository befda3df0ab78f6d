/*
 * Geolocation API object built on RocketApiBase from the context and view; it adds nothing of its
 * own, because onReceive only defers to the base class.
 */
package com.renvelin.rocket.geolocation;

import android.content.Context;
import android.content.Intent;

import com.renvelin.rocket.RocketApiBase;
import com.renvelin.rocket.RocketView;

public class Geolocation extends RocketApiBase {


	public Geolocation(Context context, RocketView rocketView) {
		super(context, rocketView);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}
}
