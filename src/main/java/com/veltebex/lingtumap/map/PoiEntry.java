/*
 * One parsed map annotation: a point label with an icon, or a contour label drawn one character
 * per point, plus its colours, text size, zoom range and pack offsets. PoiLoad fills it from a
 * .poi line and then rewrites its coordinates from tile pixels to screen pixels.
 */
package com.veltebex.lingtumap.map;

class PoiEntry {
	// 0不画，1点注记（即纯点） ，2道路轮廓，3线注记型
	final PoiLoad owner;
	int type;
	//点注记的位置（通用）
	PixelPoint position;
	//位图大小
	PixelPoint size;
	//点注记点位图颜色
	int iconColor;
	//轮廓线的颜色
	int lineColor;
	//文字颜色
	int textColor;
	//文字大小
	int textSize;
	//显示的级别区间
	int minZoom;
	int maxZoom;
	String text;
	// 轮廓的点集  
	PixelPoint[] points;
	//pak文件索引的位图长度
	int packLength;
	//pak文件索引的位图偏移量
	int packOffset;
	int extraValue;

	PoiEntry(PoiLoad poiload) {
		owner = poiload;
		type = 0;
		position = new PixelPoint(poiload);
		size = new PixelPoint(poiload);
		iconColor = 0;
		lineColor = 0;
		textColor = 0;
		textSize = 0;
		minZoom = 0;
		maxZoom = 0;
		text = "";
		points = null;
	}
	
}
