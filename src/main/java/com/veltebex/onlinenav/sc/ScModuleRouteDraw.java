/*
 * Tracks the vehicle's progress along a route and cuts the route segments overlapping a map
 * rectangle into draw lines. SetRoute clears progress, adjustRouteDrawPointsByNewVehiclePos moves
 * the current segment and draw-point index forward for each vehicle position, and
 * getRouteDrawLinesByRect reads them to mark the car in each line. All three hold the instance
 * lock, so route and progress change together. Segments are tested against a block rectangle
 * decoded from bit fields of their ID.
 */
package com.veltebex.onlinenav.sc;

import com.veltebex.mapapi.GeoPoint;
import com.veltebex.onlinenav.rgmodule.JniSmgRect;
import com.veltebex.onlinenav.rgmodule.JniSmgRoute;
import com.veltebex.onlinenav.rgmodule.JniSmgRouteNode;
import com.veltebex.onlinenav.rgmodule.JniSmgVpInfo;
import com.veltebex.onlinenav.vpmodule.JniSmgObjID;

/**
 * 
 * （私有类）地图绘制行程时使用的模块
 * 
 */
public class ScModuleRouteDraw {

	private JniSmgRoute mRoute = null;

	private int currSegIndex = -1;

	/**
	 * Draw-point index within segment currSegIndex where the vehicle was last matched; the next
	 * search starts here.
	 */
	private int currSegPtIndex = -1;
	
	private GeoPoint currVpPos = null; 

	/**
	 * E.g. high 0x1 and low 0x20000 give (1 << 16) + 2 = 65538.
	 */
	private long getBlockIDFromSegId(JniSmgObjID segID) {
		long high = segID.mHighPart;
		long low = segID.mLowPart;
		return ((high & 0xFFFFL) << 16) + (low >> 16);
	}

	/**
	 * Planar distance in E5 units from pt to the segment p1-p2, using the nearer end when the
	 * projection falls outside it. E.g. p1 (0,0), p2 (10,0): pt (5,3) gives 3, pt (-4,3) gives 5
	 * to p1, pt (13,4) gives 5 to p2.
	 */
	private double getDistFromPtToLine(GeoPoint pt, GeoPoint p1, GeoPoint p2) {
		double x1 = p1.getLongitudeE5();
		double y1 = p1.getLatitudeE5();
		double x2 = p2.getLongitudeE5();
		double y2 = p2.getLatitudeE5();
		double x = pt.getLongitudeE5();
		double y = pt.getLatitudeE5();
		double dx = x2 - x1;
		double dy = y2 - y1;
		double len = Math.sqrt(dx * dx + dy * dy);
		double dx2 = x - x1;
		double dy2 = y - y1;
		double dist = Math.sqrt(dx2 * dx2 + dy2 * dy2);
		boolean bZero = (Math.abs(len) < 1e-8);
		if (bZero) {
			if (Math.abs(dist) < 1e-8) {
				dist = 0;
			}
			return dist;
		}
		dx /= len;
		dy /= len;
		double length2 = dx * (x - x1) + dy * (y - y1);
		if (length2 <= 1e-8) {
			// out of p1
		} else if (length2 - len >= 1e-8) {
			// out of p2
			double d_x2 = pt.getLongitudeE5() - p2.getLongitudeE5();
			double d_y2 = pt.getLatitudeE5() - p2.getLatitudeE5();
			dist = Math.sqrt(d_x2 * d_x2 + d_y2 * d_y2);
		} else {
			// inside,calculate the dist.
			x = length2 * dx + x1 - pt.getLongitudeE5();
			y = length2 * dy + y1 - pt.getLatitudeE5();
			dist = Math.sqrt(x * x + y * y);
			return dist;
		}
		return dist;
	}

	/**
	 * The block's corner is its X and Y index times the cell size, and it spans 2^mergeLevel cells
	 * each way. E.g. X 2, Y 3, level 1 gives longitude 3125 to 6250 and latitude 3124 (3124.99...
	 * truncated) to 5208.
	 */
	private JniSmgRect getGeoRectOfSegId(JniSmgObjID segID) {
		long blockID = getBlockIDFromSegId(segID);
		int blockIndexX = getIndexXFromBlockID(blockID);
		int blockIndexY = getIndexYFromBlockID(blockID);
		int mergeLevel = getMergeLevelFromBlockID(blockID);
		int blockSize = (int) Math.pow(2.0, mergeLevel);
		double dlon = blockSize * ScModuleRouteDraw.deltaLon;
		double dlat = blockSize * ScModuleRouteDraw.deltaLat;
		double dRLon = blockIndexX * ScModuleRouteDraw.deltaLon;
		double dRLat = blockIndexY * ScModuleRouteDraw.deltaLat;
		return new JniSmgRect((int) dRLon, (int) (dRLat + dlat),
				(int) (dRLon + dlon), (int) dRLat);
	}

	/**
	 * Block ID layout read by these three methods: X index in bit 18 and up, Y index in bits 4 to
	 * 17, merge level in bits 0 to 3.
	 */
	private int getIndexXFromBlockID(long blockID) {
		return (int) (blockID >> 18);
	}

	private int getIndexYFromBlockID(long blockID) {
		return (int) ((blockID >> 4) & 0x3FFF);
	}

	private int getMergeLevelFromBlockID(long blockID) {
		return (int) (blockID & 0xF);
	}

	private boolean isSegIDIntersectGeoRect(JniSmgObjID segID,
			JniSmgRect georect) {
		if (georect == null || segID == null) {
			return false;
		}
		return getGeoRectOfSegId(segID).isIntersectWithRect(georect);
	}

	/**
	 * Resetting the point index only on a segment change keeps the search moving forward while the
	 * vehicle stays on the same segment.
	 */
	private void setCurrSegIndex(int segIndex) {
		if (currSegIndex != segIndex) {
			currSegIndex = segIndex;
			currSegPtIndex = 0;
		}
	}

	static int lonStart = 3200000;
	static int latStart = 0;
	static double deltaLon = 1562.5;
	static double deltaLat = 1041.6666662597656;

	void SetRoute(JniSmgRoute route) {
		synchronized (this) {
			mRoute = route;
			currSegIndex = -1;
			currSegPtIndex = 0;
			currVpPos = null;
		}
	}

	void adjustRouteDrawPointsByNewVehiclePos(JniSmgVpInfo info) {
		synchronized (this) {

			if (null == mRoute || null == info
					|| null == info.candidate.mSegID
					|| (info.candidate.mSegID.mHighPart == 0 && info.candidate.mSegID.mLowPart == 0)
					|| -1 == info.candidate.mRouteIndex) {
				return;
			}
			// Node index is the candidate's route index plus one, matching the node numbering
			// getRouteDrawLinesByRect walks from 1.
			int segindex = info.candidate.mRouteIndex + 1;
			setCurrSegIndex(segindex);
			if (segindex >= mRoute.getRouteNodeNum()
					|| mRoute.getRouteNodeAt(segindex).isRouteSeg() == false) {
				return;
			}
			GeoPoint pts[] = mRoute.getDrawPointsOfRouteAtIndex(segindex);
			if (currSegPtIndex >= pts.length) {
				return;
			}
			GeoPoint curvppos = info.candidate.mPosition;
			// Stored before the null check, so a missing position removes the vehicle point from
			// the drawn lines.
			currVpPos = curvppos;
			if (null == curvppos) {
				return;
			}
			// 确定绘制点索引
			int i;
			// Stops at the first sub-segment whose bounding box, widened by 1 unit on each side,
			// holds the vehicle, or whose line is within 5 units of it; otherwise i ends on the
			// last point. E.g. points (100,200) and (110,190) as longitude and latitude match a
			// vehicle at (105,195).
			for (i = currSegPtIndex; i < pts.length - 1; i++) {
				if ((curvppos.getLatitudeE5() >= pts[i].getLatitudeE5() - 1 && curvppos
						.getLatitudeE5() <= pts[i + 1].getLatitudeE5() + 1)
						|| (curvppos.getLatitudeE5() <= pts[i].getLatitudeE5() + 1 && curvppos
								.getLatitudeE5() >= pts[i + 1].getLatitudeE5() - 1)) {
					if ((curvppos.getLongitudeE5() >= pts[i].getLongitudeE5() - 1 && curvppos.getLongitudeE5() <= pts[i + 1].getLongitudeE5() + 1)
							|| (curvppos.getLongitudeE5() <= pts[i].getLongitudeE5() + 1 && curvppos.getLongitudeE5() >= pts[i + 1].getLongitudeE5() - 1)) {
						break;
					}
				}
				if (getDistFromPtToLine(curvppos, pts[i], pts[i + 1]) < 5.0) {
					break;
				}
			}
			currSegPtIndex = i;
		}
	}

	/**
	 * Null without a rectangle or route. Only nodes 1 to count-2 that are route segments
	 * overlapping the rectangle are used; consecutive ones share a line and a gap starts a new
	 * one.
	 */
	ScRouteDrawLines getRouteDrawLinesByRect(JniSmgRect georect) {
		synchronized (this) {
			ScRouteDrawLines drawLines = null;

			if (null == georect || null == mRoute) {
				return drawLines;
			}

			drawLines = new ScRouteDrawLines();
			ScRouteLineInfo currLineinfo = null;

			int segnum = mRoute.getRouteNodeNum();
			int tRadid = 1;
			int tLastRadid = -1;
			int tLastSegIndex = segnum - 2;
			int tFirstSegIndex = 1;
			for (tRadid = 1; tRadid < segnum - 1; ++tRadid) {
				JniSmgRouteNode node = mRoute.getRouteNodeAt(tRadid);
				boolean bRouteSeg = node.isRouteSeg();
				if (false == bRouteSeg) {
					continue;
				}
				JniSmgObjID nodeid = node.getObjID();
				boolean bRectIntersect = isSegIDIntersectGeoRect(nodeid,
						georect);
				if (!bRectIntersect) {
					continue;
				}

				int startIndex = 0;
				// Closing a line without the car sets its index to its point count when its last
				// node lies past the current segment, else to 0.
				if (tRadid != tLastRadid + 1) {
					if (currLineinfo != null) {
						if (currLineinfo.currCarIndex < 0) {
							if (tLastRadid > currSegIndex) {
								currLineinfo.currCarIndex = currLineinfo.drawPoints
										.size();
							} else {
								currLineinfo.currCarIndex = 0;
							}
						}
						drawLines.AddRouteLineInfo(currLineinfo);
					}
					currLineinfo = new ScRouteLineInfo();
				}
				if (tRadid == tFirstSegIndex) {
					currLineinfo.setContainsStart();
				} else if (tRadid == tLastSegIndex) {
					currLineinfo.setContainsEnd();
				}

				GeoPoint[] pts = mRoute.getDrawPointsOfRouteAtIndex(tRadid);
				assert (pts != null);
				// E.g. 10 earlier points and currSegPtIndex 2: pts[2] lands at 12 and the vehicle
				// point at 13, so the index ends at 13.
				if (tRadid == currSegIndex) {
					currLineinfo.currCarIndex = currLineinfo.drawPoints.size()
							+ currSegPtIndex;
					for (int ptsIndex = startIndex; ptsIndex < pts.length; ptsIndex++) {
						currLineinfo.drawPoints.add(pts[ptsIndex]);
						if (ptsIndex == currSegPtIndex && currVpPos != null) {
							currLineinfo.currCarIndex += 1;
							currLineinfo.drawPoints.add(currVpPos);
						}
					}
					tLastRadid = tRadid;
					continue;
				}
				for (int ptsIndex = startIndex; ptsIndex < pts.length; ptsIndex++) {
					currLineinfo.drawPoints.add(pts[ptsIndex]);
				}
				tLastRadid = tRadid;
			}

			if (currLineinfo != null) {
				if (currLineinfo.currCarIndex < 0) {
					if (tLastRadid > currSegIndex) {
						currLineinfo.currCarIndex = currLineinfo.drawPoints
								.size();
					} else {
						currLineinfo.currCarIndex = 0;
					}
				}
				drawLines.AddRouteLineInfo(currLineinfo);
			}
			return drawLines;
		}
	}

}
