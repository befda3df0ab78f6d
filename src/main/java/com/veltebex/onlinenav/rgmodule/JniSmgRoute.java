/*
 * Builds a route as an ordered list of segment and waypoint nodes, then turns that list into a
 * native route on first request and returns its handle. Drawing points for a segment node are
 * fetched from native code and cached in ptHashMap under the segment's ID, so repeat requests skip
 * the native call.
 */
package com.veltebex.onlinenav.rgmodule;

import com.veltebex.mapapi.GeoPoint;
import com.veltebex.onlinenav.vpmodule.JniSmgObjID;

import java.util.ArrayList;
import java.util.HashMap;

public class JniSmgRoute {
	
	static
	{
		System.loadLibrary("onlinenav");
	}
	
	private ArrayList			mRouteInfo = new ArrayList();
	private long				hRoute = 0;
	
	private								HashMap ptHashMap = new HashMap();
	private native void					BuildNativeRoute();
	private native GeoPoint[]			nativeGetDrawPointsOfRouteNodeBySegID(JniSmgObjID segId,boolean bDirection,GeoPoint stPoint,boolean pntTypeFront);

	/**
	 * Nodes are appended in call order, and that order is what index lookups and the native build
	 * see; adding after the handle exists does not rebuild it.
	 */
	public void AddRouteSeg(JniSmgObjID segObj,boolean bDirection,int passMeter){
		JniSmgRouteNode routeNode = new JniSmgRouteNode();
		routeNode.mRutType = JniSmgRouteNode.SMG_Route_Rut_Seg;
		routeNode.mSegId = segObj;
		routeNode.bDirection = bDirection;
		routeNode.mPassMeter = passMeter;
		mRouteInfo.add(routeNode);
	}
	
	/**
	 * Returns null for waypoint nodes and for indexes at or past the end; a negative index reaches
	 * getRouteNodeAt and throws.
	 */
	public GeoPoint[] getDrawPointsOfRouteAtIndex(int indexOfRoute){
		GeoPoint[] retPts = null;
		if(mRouteInfo!=null && indexOfRoute < this.getRouteNodeNum()){
			JniSmgRouteNode routeNode = this.getRouteNodeAt(indexOfRoute);
			if(routeNode.isRouteSeg()){
				
				synchronized (this.ptHashMap) {
				if (this.ptHashMap.containsKey(routeNode.getObjID())) {
					retPts = (GeoPoint[]) this.ptHashMap.get(routeNode.getObjID());
				} else {
					synchronized (this.ptHashMap) {
						if (ptHashMap.containsKey(routeNode.getObjID())) {
							retPts = (GeoPoint[]) this.ptHashMap.get(routeNode.getObjID());
						} else {
							// For nodes [wpt, seg, seg, wpt] (size 4), index 1 gets node 0's point
							// with front=true and index 2 (4-2) gets node 3's point with
							// front=false; other segments pass no point.
							if (indexOfRoute == 1) {
								retPts = nativeGetDrawPointsOfRouteNodeBySegID(routeNode.getObjID(), routeNode.bDirection,
										getRouteNodeAt(0).getWayPoint(), true);
							} else if (indexOfRoute == this.getRouteNodeNum() - 2) {
								retPts = nativeGetDrawPointsOfRouteNodeBySegID(routeNode.getObjID(), routeNode.bDirection,
										getRouteNodeAt(this.getRouteNodeNum() - 1).getWayPoint(), false);
							} else {
								retPts = nativeGetDrawPointsOfRouteNodeBySegID(routeNode.getObjID(), routeNode.bDirection,null,false);
							}

							// A null result is stored too, so containsKey then answers true and
							// that fetch is not repeated.
							ptHashMap.put(routeNode.getObjID(), retPts);
						}
					}
				}
				}
			}
		}
		return retPts;
	}
	public void AddWayPoint(GeoPoint pt,int nextStartLen,int nextEndLen){
		JniSmgRouteNode routeNode = new JniSmgRouteNode();
		routeNode.mRutType = JniSmgRouteNode.SMG_Route_Rut_Wpt;
		routeNode.mPoint = pt;
		routeNode.mNextStartLen = nextStartLen;
		routeNode.mNextEndLen = nextEndLen;
		mRouteInfo.add(routeNode);
	}
	
	public int getRouteNodeNum(){
		return mRouteInfo.size();
	}
	
	public JniSmgRouteNode getRouteNodeAt(int nIndex){
		return (JniSmgRouteNode)mRouteInfo.get(nIndex);
	}
	
	public long getRouteHandle(){
		// Builds only while hRoute is 0 and the list is non-empty, so an empty route returns 0;
		// locking on this keeps two threads from building at once.
		synchronized (this) {
			if(hRoute == 0 && mRouteInfo != null && mRouteInfo.size() != 0){
				this.BuildNativeRoute();
			}
		}
		return hRoute;
	}
}
