/*
 * Lets outside location code push fixes into the map library through CTLocation.
 */
package com.veltebex.mapapi;

import android.location.Location;

/**
 * 接收外部定位结果
 */
public interface LocationProviderInterface {

	public void CTLocation(Location location, boolean needConverCoord);
}
