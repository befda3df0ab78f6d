/*
 * Converts between screen pixels and geographic points, and turns a distance in metres into pixels
 * at the equator.
 */
package com.veltebex.mapapi;

import android.graphics.Point;

/**
 * 屏幕像素与地理坐标的转换
 */
public interface Projection {

	public GeoPoint fromPixels(int x, int y);

	public Point toPixels(GeoPoint in, Point out);

	public float metersToEquatorPixels(float meters);
}
