/*
 * Wraps the native route-guidance library. A route comes in through SetRGRoute, which records the
 * route's native handle and re-creates the prompt-analysis and guidance handles. FetchPromptInfo
 * then fills a prompt object from a vehicle-position record. The static helpers query lane and
 * traffic-light data for any route, with no instance needed.
 */
package com.veltebex.onlinenav.rgmodule;

import com.veltebex.mapapi.GeoPoint;
import com.veltebex.onlinenav.vpmodule.JniSmgObjID;

public class JniRGModule
{
	static
	{		
		System.loadLibrary("onlinenav");
	}
	
	private long hPromptAnalysis = 0;	//Handle of PromptAnalysis
	private long hRG = 0;			//handle of RG
	
	private long	RGhRoute = 0;
	private JniSmgRoute	RGRoute = null;
	
	private native long NativeCreatePromptAnalysisHandle();
	private native void NativeReleasePromptAnalysisHandle();
	private native long NativeCreateRGHandle();
	private native void NativeReleaseRGHandle();
	
	public static native long SmgeToolRGGetLaneInfo(JniSmgRoute pRoute,int iHandle, int iDetailedId,JniSmgObjID roadId,byte runDirection ,JniLaneInfo pLaneinfo);
	public static native long SmgeToolRGFiltLaneInfo(JniSmgRoute pRoute, int wLaneType ,int wLaneNum ,int wReserved ,JniSmgObjID pRoadId , JniLaneInfo pLaneInfo);
	public static native long SmgeToolRGTrafficLight(JniSmgRoute pRoute ,int walkingDir , JniSmgObjID pPathLink,byte runDirection, GeoPoint pos);
	
	public long GetRGHandle(){
		return hRG;
	}
	
	/**
	 * Clears only the stored route and its handle; the prompt-analysis and RG handles are left as
	 * they are.
	 */
	public void ReleaseHandles(){
		RGhRoute = 0;
		RGRoute = null;
	}
	
	public JniSmgRoute GetRoute(){
		return RGRoute;
	}
	
	/**
	 * Calling getRouteHandle here makes the route build its native form on first use; a route with
	 * no nodes yields handle 0. Each existing handle is released before a new one is created, so
	 * calling this again replaces both.
	 */
	public void SetRGRoute(JniSmgRoute RGRoute){
		this.RGhRoute = RGRoute.getRouteHandle();
		this.RGRoute = RGRoute;
		
		if(hPromptAnalysis!=0)
			NativeReleasePromptAnalysisHandle();
		NativeCreatePromptAnalysisHandle();
		
		if(hRG!=0)
			NativeReleaseRGHandle();
		NativeCreateRGHandle();
	}
	
	public native long getRouteInfo(JniSmgRoute route,JniSmgRouteInfo routeInfo);
	
	/**
	 * Synchronized, so concurrent prompt fetches on one instance run one at a time.
	 */
	public synchronized native long FetchPromptInfo(JniSmgVpInfo vpInfo,boolean bOnRoute,boolean bRecalc ,JniSmgRgPromptInfo promptInfo);
}
