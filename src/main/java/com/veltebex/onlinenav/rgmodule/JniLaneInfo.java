package com.veltebex.onlinenav.rgmodule;

import com.veltebex.mapapi.GeoPoint;

public class JniLaneInfo {
	
	/**
	 * Java bytes are signed, so lane counts above 127 would read as negative.
	 */
	public byte		byLeftSubCnt;//从左数第几,正向数
	public byte		byLeftAddCnt;//从左数第几,倒数
	public byte		byRightSubCnt;//从右数第几,正向数
	public byte		byRightAddCnt;//从右数第几,倒数
	
	public GeoPoint		mpt;
	
	public byte		mrunDirection;// 0-straight, 1-uturnleft, 2-left, 3-keepleft, 4-uturnright, 5-right, 6-keepright, 7-roundaboutexit
	
	public byte		mLaneCnt;		//车道数（双向时，左右车道的总数。）
	public byte		mfrontLane;		//是否前方有车道（0-无；1-有）
	public byte		mbackLane;		//是否后面有车道（0-无；1-有）
	public byte		mleftLane;		//是否左侧有车道（0-无；1-有）
	public byte		mrightLane;		//是否右侧有车道（0-无；1-有）
	public byte		mhighlightLane;	//是否高亮车道（0-无；1-有）
	/**
	 * The recommendation codes 1, 2 and 4 are separate bits, unlike the 0/1 flags above.
	 */
	public byte		mrecommend;	//是否推荐车道（0-无；1-直行；2-左转；4-右转)
}
