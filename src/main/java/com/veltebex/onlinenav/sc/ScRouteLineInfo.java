/*
 * One run of route draw points with the index of the vehicle's point and two flag bits in
 * edgeType: 0x01 when it holds the route's first segment and 0x02 when it holds the last. New
 * lines start empty, with index -1 and no flags.
 */
package com.veltebex.onlinenav.sc;

import java.util.ArrayList;

/*路线线段信息*/
public class ScRouteLineInfo
{
	public ArrayList drawPoints;
	public int currCarIndex; //当前车位置绘制点索引，若该值小于零，则该线条段上没有当前车位置
	private byte edgeType;  //此Byte类型统计该线条段上分别是否含有起点和终点标识
	
	/*
	 * 线条段上是否含有终点标志
	 * 返回true为含有
	 */
	public boolean containsEndPt(){
		byte endType = 0x02;
		return (edgeType&endType) == endType;
	}
	
	/*
	 * 线条段上是否含有起始点标志
	 * 返回true为含有
	 */
	public boolean containsStartPt(){
		byte startType = 0x01;
		return (edgeType&startType) == startType;
	}
	
	void setContainsEnd(){
		byte endType = 0x02;
		edgeType |= endType;
	}
	
	void setContainsStart(){
		byte startType = 0x01;
		edgeType |= startType;
	}


	public ScRouteLineInfo(){
		drawPoints = new ArrayList();
		currCarIndex = -1;
		edgeType = 0x00;
	}

	

}
