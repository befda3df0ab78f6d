/*
 * Base activity that map windows extend; subclasses report whether a route is shown.
 */
package com.veltebex.mapapi;

import android.app.Activity;

/**
 * 地图窗口基类，MapView 的上下文必须是它
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
