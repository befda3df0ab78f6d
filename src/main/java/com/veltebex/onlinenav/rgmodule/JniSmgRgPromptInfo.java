package com.veltebex.onlinenav.rgmodule;

import com.veltebex.mapapi.GeoPoint;
import com.veltebex.onlinenav.vpmodule.JniSmgObjID;

/**
 * Only the two strings have defaults. Every array, point and rectangle starts null, and every
 * number starts at 0.
 */
public class JniSmgRgPromptInfo {
	public int	      mlRutIndex;			// 引导目标索引 终点:0
	public int        mnTotal;				// 总引导目标数
	public int        mnIndex;				// 当前位置所在的路线节点索引
	                                    	
	public byte       mnTurnType;			// 辨识码,引导类型 left or right or straight...
	public int        mnDist2nxt;			// 到下一引导点的距离
	public int        mnDist2tgt;			// 到下一引导点或终点的距离
	public int        mnLeftTime;			// 剩余预计时间(用于主界面与总预估时间一起显示)
	                                    	
	public byte		  biBanner;				// 0-无横幅;1-有横幅
	public GeoPoint	  point;				// 引导点坐标
	public byte		  biString;				// 0-无播报;1-有播报
	public byte		  enKind;				// 播报内容：0-路名；1-交汇词；2-路名+交汇词；3-交汇点名；4-路名+交汇点；5-无；6-其他（区间测速）；
	public String     promtString = "";			// 播报语音显示内容
	
	public String	  mstrNextRoadName = "";		// 下一道路名
	public int        mnRouteSegId;			// 道路ID
                                    	
	public int        pictureID;			// 需要显示的图片索引
	public int        backgroundPicID;		// 需要显示的背景图片ID
	public int        arrowPicID;			// 指示灯图片索引
                                    	
	public int   	  bArriveMid;			// 是否到达过途经点
	                                    	
	public int		  mbEnd;				// 到达终点引导？
	public int        mnMaxPassCnt;			// 最大已经通过点个数；
	public int        mnPassedCnt;			// 已经通过点个数；
                                    	
	/**
	 * Declared boolean, so the "=0" in its comment reads as false here.
	 */
	public boolean    mbNode;			// =0以点为中心,否则以路段为中心
	public int        mnPtCnt;				// 已下采样的规划线上总点数
	public int        mlNodeCnt;			// 当前路段上总点数

	/**
	 * Arrays carry no count of their own; mnCntEventPoint is kept beside mEventPoint.
	 */
	public JniSmgRgMbSTExpMapNode[] maryNode;
	public JniSmgRect mstDisplsyRange;		// 显示范围
	public int        mnCntEventPoint;		// 所经过事件特征点个数
	public GeoPoint[]  mEventPoint;
	public int      biMap;				// 事件特征点对应图标索引
	
	public GeoPoint[]  mPointInRoute;		//航向点，去路径
	public JniSmgObjID[] mRouteSegId;		//航向Id
}
