/*
 * Holds the guidance banner values: distances to the target and the next cross, speed, road names,
 * time left and turn type. Strings start empty and numbers start at zero.
 */
package com.veltebex.onlinenav.sc;

public class ScDrawInfo {
	public int     nTargetDis;	// 距终点距离
	public int     nSpeed;    // 当前车速
	public String  szRoadName; // 当前道路名
	public String  szNextName; // 下一道路名
	public int     nCrossDis;  // 下个路口距离
	public int     nLeftTime;  // 到达所需的时间(秒) 
	public int     nCrossType; // 路口线形
	
	public ScDrawInfo() {
		szRoadName = "";
		szNextName = "";
		nCrossType = 0;
		nCrossDis = 0;
		nLeftTime = 0;
		nSpeed = 0;
	}
}
