/*
 * Holds one bus route as an ordered list of segments and also issues the bus-route search that
 * produces such routes. calculateRoute sends the start and target coordinates in degrees, with the
 * city, to the bus search host. RouteResultParser then builds new Route objects that copy this
 * one's start, target and city, and it fills their segment lists. The parser's bus type becomes
 * this object's error code, which stays -100 until a reply is parsed.
 */
package com.veltebex.mapapi;

import android.content.Context;
import android.widget.Toast;

import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.lingtumap.net.NetRequestFunc;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class Route {
	int length;// 路径长度
	/**
	 * Set from the times attribute, and getStepCount adds 1, so times 0 means a single segment at
	 * index 0.
	 */
	int lastStepIndex;// 换乘次数，也是最后一段的下标

	int changeTimes;// 取自 weight 属性
	int walkDistanceToDes;// 步行到目的地的距离
	String walkDirection;// 步行到达目标地的方向

	String city;// 城市名

	/**
	 * 路线起点的名字
	 */
	protected String mStartPlace;
	/**
	 * 路线终点的名字
	 */
	protected String mTargetPlace;

	/**
	 * Stays -100 until calculateRoute gets a reply; afterwards it holds the bus type attribute,
	 * and routes are parsed only when that type is 0.
	 */
	private int errorCode = -100;
	/**
	 * 路线的各段
	 */
	protected List mSegs;
	GeoPoint startPos;
	GeoPoint targetPos;

	public Route(GeoPoint start, GeoPoint target) {
		startPos = start;
		targetPos = target;
		mSegs = new ArrayList();
	}

	public static boolean isDrive(int mode) {
		return false;
	}

	public static boolean isWalk(int mode) {
		return false;
	}

	public static boolean isBus(int mode) {
		return true;
	}

	/**
	 * Only an index above lastStepIndex becomes null; lastStepIndex comes from the reply rather
	 * than from mSegs.size().
	 */
	public Segment getStep(int index) {

		if (index > lastStepIndex) {
			return null;
		}

		return (Segment) mSegs.get(index);
	}

	public int getStepCount() {
		return lastStepIndex + 1 ;
	}

	public int getSegmentIndex(Segment walkSeg) {
		return 0;
	}

	public String getStepedDescription(int index) {

		if (index > lastStepIndex) {
			return null;
		}

		return ((BusSegment) mSegs.get(index)).mLineName;
	}

	public String getStartPlace() {

		// Needs at least one segment; the start and target names come from the first and last
		// BusSegment, not from mStartPlace or mTargetPlace.
		return ((BusSegment) mSegs.get(0)).mstrStartName;
	}

	public GeoPoint getStartPos() {

		return startPos;
	}

	public String getTargetPlace() {
		return ((BusSegment) mSegs.get(lastStepIndex)).mstrEndName;

	}

	public GeoPoint getTargetPos() {

		return targetPos;
	}

	public GeoPoint getUpperRightPoint() {

		return null;
	}

	public GeoPoint getLowerLeftPoint() {
		return null;
	}

	public int getLength() {
		return length;
	}

	public int getMode() {

		return 0;
	}

	public String getOverview() {

		return null;
	}

	public String getWalkDirectionToDes() {
		return walkDirection;
	}

	public int getWalkDistanceToDes() {
		return walkDistanceToDes;
	}

	public List calculateRoute(Context context, String cityName,
			GeoPoint startPos, GeoPoint targetPos, int querytype)
			throws UnsupportedEncodingException {
		this.startPos = startPos;
		this.targetPos = targetPos;
		this.city = cityName;

		StringBuffer urlBuffer = new StringBuffer();

		// E5 values are scaled to degrees before sending, for example 11639750 becomes 116.3975.
		String startPositon = "&slo=" + Double.toString(startPos.getLongitudeE5() / 1e5)
				+ "&sla="
				+ Double.toString(startPos.getLatitudeE5() / 1e5);
		String targetPositon = "&elo=" + Double.toString(targetPos.getLongitudeE5() / 1e5)
				+ "&ela="
				+ Double.toString(targetPos.getLatitudeE5() / 1e5);

		urlBuffer.append("tp=bc&cy=" + cityName + startPositon + targetPositon
				+ "&mn=" + "10" + "&st=" + "1");
		String encodingStr = null;
		String encodedUrl = urlBuffer.toString();

		// The whole parameter string is encoded as GBK, separators included, before it is appended
		// to the host.
		encodingStr = URLEncoder.encode(encodedUrl, "GBK");

		String searchUrl = Constant.BUSSEARCH_HOST + encodingStr;

		String rspStr = NetRequestFunc.NetSyncRequestForString(searchUrl);

		if (rspStr != null) {
			RouteResultParser prs = new RouteResultParser(this);
			prs.parse(rspStr);
			this.errorCode = prs.getBusType();
			return prs.getRoutes();
		} else {
			// When no reply comes back the caller gets null, and a toast is shown only if a
			// context is given.
			if (context != null) {
				Toast.makeText(context, "数据连接中断，请确认您的网络",
						Toast.LENGTH_LONG).show();
			}
		}
		
		return null;
	}

	public List calculateRoute(MapActivity mapActivity, String cityName,
			GeoPoint startPos, GeoPoint targetPos, int querytype)
			throws UnsupportedEncodingException {
		this.startPos = startPos;
		this.targetPos = targetPos;
		this.city = cityName;

		StringBuffer urlBuffer = new StringBuffer();

		String startPositon = "&slo=" + Double.toString(startPos.getLongitudeE5() / 100000d)
				+ "&sla="
				+ Double.toString(startPos.getLatitudeE5() / 100000d);
		String targetPositon = "&elo=" + Double.toString(targetPos.getLongitudeE5() / 100000d)
				+ "&ela="
				+ Double.toString(targetPos.getLatitudeE5() / 100000d);

		urlBuffer.append("tp=bc&cy=" + cityName + startPositon + targetPositon
				+ "&mn=" + "10" + "&st=" + "1");
		String encodingStr = null;
		String encodedUrl = urlBuffer.toString();

		encodingStr = URLEncoder.encode(encodedUrl, "GBK");

		String searchUrl = Constant.BUSSEARCH_HOST + encodingStr;

		String rspStr = NetRequestFunc.NetSyncRequestForString(searchUrl);
		
		String content = null;
		if (rspStr != null) {
			// getBytes uses the platform default charset and the bytes are then decoded as UTF-8;
			// content is null only when rspStr is null.
			byte[] bytes = rspStr.getBytes();
			content = new String(bytes, "UTF-8");
		}

		if (content != null) {
			RouteResultParser prs = new RouteResultParser(this);
			prs.parse(content);
			this.errorCode = prs.getBusType();
			return prs.getRoutes();
		} else {
			if (mapActivity != null) {
				Toast.makeText(mapActivity, "数据连接中断，请确认您的网络",
						Toast.LENGTH_LONG).show();
			}
		}
		

		return null;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
