/*
 * Main-thread callbacks for navigation events; each takes nothing and returns nothing.
 */
package com.veltebex.onlinenav.sc;

//主线程接口，供SCMODULE调用
public interface UIInterface {
	
	public void getVehiclePosChangedMsg();
	public void getAwayRouteMsg();
	public void getNavEndMsg();
	public void getNavDrawInfoChangedMsg();
	
}
