package com.veltebex.mapapi;

import com.veltebex.lingtumap.net.NetRequestFunc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * One bus ride of a route; netTrack fills its passed stations and shape points.
 */
public class BusSegment extends Segment {

	protected String mFirstStation = null; // first station
	protected String mLastStation = null; // last station
	protected String mLineName = null; // line name of segment

	protected int miRID = 0;
	protected int miRSID = 0;
	protected int miViaStopNum = 0; // via stop number
	protected int miViaDistance = 0; // via distance

	protected int miWalkDis = 0; // distance for walking
	protected String mstrWalkDir = null; // diection for walking

	protected String mCity;
	
	protected int  miStartID  = 0;   //车站的ID
	protected int  miStartSID  = 0;   //站点的ID
	protected String mstrStartName  = null;   //上车站点名称
	protected int  miStartNodeNum    = 0;   //上车站点坐标的node_num
	protected float  mfStartLon    = 0;   //上车站点的x坐标值
	protected float  mfStartLat    = 0;   //上车站点的y坐标值
	
	protected int  miEndID  = 0;   //车站的ID
	protected int  miEndSID  = 0;   //站点的ID
	protected String mstrEndName  = null;   //下车站点名称
	protected int  miEndNodeNum    = 0;   //下车站点坐标的node_num
	protected float  mfEndLon    = 0;   //下车站点的x坐标值
	protected float  mfEndLat    = 0;   //下车站点的y坐标值
	
	protected List mLstPassStopName = new ArrayList();
	protected List mLstPassStopPos = new ArrayList();
	/**
	 * The encoded query is appended straight after the '?'.
	 */
	private static String busApiUrl = "http://bus-api.example:8091/bus?"; 
	
	public BusSegment() {
		// The parser clears and fills mLstShape, so it must exist before netTrack runs.
		mLstShape = new ArrayList();
	}

	/**
	 * get Bus line name
	 * @return String
	 */
	public String getLineName() {
		return mLineName;
	}

	/**
	 * get the station name for getting off the bus
	 * 
	 * @return String bus station name
	 */
	public String getOffStationName() {
		return mstrEndName;
	}

	/**
	 * get the point of station for getting off the bus
	 * 
	 * @return GeoPoint position
	 */
	public GeoPoint getOffStationPoint() {
		// Stored degrees become 1/100000 degree, truncated toward zero, e.g. 39.90001 gives
		// 3990001 (float rounding can move the last digit). GeoPoint takes latitude first.
		return new GeoPoint( (int)( mfEndLat * 100000), (int)( mfEndLon * 100000) );
	}

	/**
	 * get the station name for getting on the Bus
	 * 
	 * @return String bus station name
	 */
	public String getOnStationName() {
		return mstrStartName;
	}

	/**
	 * get the point of station for getting on the bus
	 * 
	 * @return point position
	 */
	public GeoPoint getOnStationPoint() {
		// Same conversion as for the off station: latitude first, ×100000, truncated.
		return new GeoPoint( (int)( mfStartLat * 100000), (int)( mfStartLon * 100000) );
	}

	/**
	 * get the List of the point of Passing bus stations
	 * 
	 * @return List arrayList<GeoPoint>
	 */
	public List getPassStationPoints() {
		// The live list, not a copy; its contents are replaced on the next netTrack.
		return mLstPassStopPos;
	}

	/**
	 * get the List of the station name of Passing bus stations
	 * 
	 * @return List arrayList<String>
	 */
	public List getPassStations() {
		return mLstPassStopName;
	}

	/**
	 * get the number of Passing stations along the way
	 * 
	 * @return
	 */
	public int getStopNumber() {
		return miViaStopNum;
	}

	/**
	 * get the walking direction
	 * 
	 * @return
	 */
	public String getWalkDirection() {
		return mstrWalkDir;
	}

	/**
	 * get the distance of walking
	 * 
	 * @return
	 */
	public int getWalkDistance() {
		return miWalkDis;
	}

    /**
	 * net request for Bus route
     * road of bus
	 */

 	public int netTrack() throws UnsupportedEncodingException
	{	
		String query;
		
		// The id values go in this order: RSID, start SID, start node number, end node number, end
		// SID.
		query =  "tp=bcl&cy=" + mCity + "&id="  
				  + miRSID + ","
				  + miStartSID  + "," +  miStartNodeNum + ","
				  + miEndNodeNum  + "," + miEndSID ;
				
		// The whole query is encoded, separators too: '=' becomes %3D, '&' %26 and ',' %2C.
		query = URLEncoder.encode(query, "GBK");

		String url = busApiUrl+ query;
				
		// Synchronous request that blocks the calling thread. A failed request (null response)
		// returns -1, the parser's error value, and leaves the lists as they were.
		String response = NetRequestFunc.NetSyncRequestForString(url);
		if (null == response )
			return -1;

		
		
		BusRouteParser parser = new BusRouteParser( this );
		return parser.parseRoute( response );

	}
}
