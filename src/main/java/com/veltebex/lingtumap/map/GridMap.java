package com.veltebex.lingtumap.map;

import android.graphics.Bitmap;

/**
 * One 512-pixel tile: where it is fetched, its key, level and pixel corner (xIndex, yIndex), the
 * raster (data, pcdata), the navigation-mode image (vdata, vImage) and the traffic image with the
 * refresh it was fetched for.
 * iViewSymbol: 0 not shown, 1 drawn on screen, 2 just loaded.
 */
public class GridMap {

	public String url;
	public Long key;
	public int scale;
	public int xIndex;
	public int yIndex;
	public byte[] data;
	public Bitmap pcdata;
	public byte[] vdata;
	public Bitmap vImage;
	public byte[] trafficdata;
	public Long timestamp;
	public Long trafficTimestamp;
	public int iViewSymbol = 0;

	public GridMap(String url, int xIndex, int yIndex, Long key, int scale) {
		this.url = url;
		this.xIndex = xIndex;
		this.yIndex = yIndex;
		this.key = key;
		this.scale = scale;
	}
}
