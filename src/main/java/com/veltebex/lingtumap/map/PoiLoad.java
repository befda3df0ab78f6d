/*
 * Draws map annotations for the visible tiles onto a Canvas. DrawList derives from the State the
 * centre tile, the range of tiles covering the view and the centre's pixel offset, and stores them
 * in fields. It then calls loadPoiList, which reads one .poi file per tile through LoadPoiFromFile
 * and converts each entry's tile coordinates to rotated screen pixels. Entries are placed
 * greedily, contour labels first and then point labels, and drawPoi draws each one only if its box
 * overlaps no box already accepted. Icons come from a pack file read once in the constructor, each
 * prefixed with a BMP header rebuilt for that icon.
 */
package com.veltebex.lingtumap.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelXorXfermode;
import android.graphics.Typeface;

import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.lingtumap.net.MapCurrTrafficRequestManager;
import com.veltebex.lingtumap.net.MapRequestManager;
import com.veltebex.mapapi.MapView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PoiLoad {
	public MapCacheManager mCacheManager;
	private static PoiLoad instance = null;
	private static int instanceCount = 0;
	State state = State.getSingleton();
	MapRequestManager mapRequestManager = new MapRequestManager();
	MapCurrTrafficRequestManager trafficRequestManager = new MapCurrTrafficRequestManager();
	
	
	public MapView map = null;
	public boolean mDisableLoad = false;
	private int scale = 0; // 级别值
	/**
	 * Centre tile column and row, not pixels. The min/max tile fields bound the tiles loadPoiList
	 * reads, and DrawList writes all of them before loadPoiList uses them.
	 */
	private int centerX = 0; // x方向中心值
	private int centerY = 0; // y方向中心值
	private int width = 0; // 地图视图的宽度
	private int height = 0;// 地图视图的高度
	private int minTileX = 0;
	private int minTileY = 0;
	private int maxTileX = 0;
	private int maxTileY = 0;
	/**
	 * Centre's pixel position within its tile; offsetY is counted from the tile's top edge.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	/**
	 * Tile size used to place entries from neighbouring tiles relative to the centre tile.
	 */
	final int tileWidth = 512;
	final int tileHeight = 512;
	/**
	 * Whole icon pack file. It stays null if the constructor's read fails, and drawPoi then skips
	 * every icon.
	 */
	private byte[] packData;
	// BITMAPFILEHEADER (14 字节) , BITMAPINFOHEADER(40 字节)
	// 标准 BMP 文件头, 前 2 个字节应为 ‘B’ ‘M’ , WORD (2 字节)
	// BMP 文件总长度, DWORD (4 字节)
	// 保留字 , 各 2字节
	// bfOffBits – 表明从文件头到实际点矩阵的偏移. 它可以检测到有无调色板表存在. 如果该值与头字节和info 字节总和不匹配, 那么说明存在调色板结构.
	private byte[] bmpHeader = new byte[] { 0x42, 0x4D, 0x36, 0x03, 0x00, 0x00,
			0, 0, 0, 0, 0x36, 0, 0, 0, 0x28, 0, 0, 0, 0x10, 0, 0, 0, 0x10, 0,
			0, 0, 0x10, 0, 0x18, 0, 0, 0, 0, 0, 0, 0x03, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Reads the whole pack file into packData in a single read, taking available() as the file
	 * length. Any exception is swallowed and leaves packData null.
	 */
	private PoiLoad() {
		String strMapPath = Constant.DEVICEPATH + "lingtumap/maps/pak/pack_bmp_day";
		try {
			FileInputStream fn = new FileInputStream(strMapPath);
			packData = new byte[fn.available()];
			if (-1 == fn.read(packData))
				fn.close();
			
			fn.close();
		} catch (Exception e) {
		}

	}

	/**
	 * Rewrites the shared 54-byte header in place for a 24-bit image of the given size, writing
	 * each field little-endian, low byte first. Rows are padded to 4 bytes: width 10 gives
	 * (240+31)>>5<<2 = 32 bytes per row, so a height of 10 yields 320 pixel bytes and a stored
	 * file length of 374.
	 */
	private void fillBmpHeader(int width, int height) {
		int nextline = ((width * 24 + 31) >> 5) << 2;
		int size = nextline * height;
		bmpHeader[2] = (byte) ((size + 54) & 0xff);
		bmpHeader[3] = (byte) ((size + 54) >> 8 & 0xff);
		bmpHeader[4] = (byte) ((size + 54) >> 16 & 0xff);
		bmpHeader[5] = (byte) ((size + 54) >> 24 & 0xff);
		bmpHeader[18] = (byte) (width & 0xff);
		bmpHeader[19] = (byte) ((width >> 8) & 0xff);
		bmpHeader[20] = (byte) ((width >> 16) & 0xff);
		bmpHeader[21] = (byte) ((width >> 24) & 0xff);
		// ---------------PIC高度的4个字节---------------------
		bmpHeader[22] = (byte) (height & 0xff);
		bmpHeader[23] = (byte) ((height >> 8) & 0xff);
		bmpHeader[24] = (byte) ((height >> 16) & 0xff);
		bmpHeader[25] = (byte) (((width) >> 24) & 0xff);
		bmpHeader[34] = (byte) (size & 0xff);
		bmpHeader[35] = (byte) ((size >> 8) & 0xff);
		bmpHeader[36] = (byte) ((size >> 16) & 0xff);
		bmpHeader[37] = (byte) ((size >> 24) & 0xff);
	}

	/**
	 * Lazily creates the single instance, so the pack file is read only on the first call.
	 */
	public static PoiLoad getInstance() {
		if (null == instance) {
			instance = new PoiLoad();
		}
		return instance;
	}

	// 画出点列表
	public void DrawList(State state, int heading, Canvas canvas) {
		// The geometry fields set below feed loadPoiList, so they must be filled before the list
		// is loaded. The centre tile and the centre's pixel position inside it come from the
		// Mercator transform of the State's centre.
		int pngPelsX, pngPelsY;
		int[] centerTile = new int[3];
		int[] iPos = GridMapNamingDirectory.toMercatorTransform(state.getCenterLng(),
				state.getCenterLat());
		// 计算中心点在网格中的行、列数
		centerTile[0] = GridMapNamingDirectory.getBxByM(iPos[0], state.getScale());
		centerTile[1] = GridMapNamingDirectory.getBxByM(iPos[1], state.getScale());
		centerTile[2] = state.getScale();
		//计算中心点在网格内的位置
		pngPelsX = GridMapNamingDirectory.getPngPelsM(iPos[0], state.getScale());
		pngPelsY = GridMapNamingDirectory.getPngPelsM(iPos[1], state.getScale());
		// Tiles needed above, below, left and right of the centre tile: the view extent minus the
		// part of the centre tile on that side, divided by the grid length and rounded up. The
		// full view width or height is used for each side.
		int TopY = (int) Math.ceil((double) (state.mHeight - pngPelsY)/ MapView.GRID_DIA_LENGTH_PELS);
		int BottomY = (int) Math.ceil((double) (state.mHeight - (MapView.GRID_DIA_LENGTH_PELS - pngPelsY))/ MapView.GRID_DIA_LENGTH_PELS);
		int LeftX = (int) Math.ceil((double) (state.mWidth - pngPelsX)/ MapView.GRID_DIA_LENGTH_PELS);
		int RightX = (int) Math.ceil((double) (state.mWidth - (MapView.GRID_DIA_LENGTH_PELS - pngPelsX))/ MapView.GRID_DIA_LENGTH_PELS);
		
		scale = centerTile[2];
		centerX = centerTile[0];
		centerY = centerTile[1];
		offsetX = pngPelsX;
		// The y offset is measured from the tile's top edge, while pngPelsY is measured from its
		// bottom.
		offsetY = (tileHeight - pngPelsY);

		minTileY = centerY - TopY;
		maxTileY = centerY + BottomY;
		minTileX = centerX - LeftX;
		maxTileX = centerX + RightX;
		width = state.mWidth;
		height = state.mHeight;
		
		
		// A null list means the scale is above 17, and then nothing is drawn.
		ArrayList<PoiEntry> poiList = loadPoiList(heading);
		if (poiList == null)
			return;
		//注记的占用区域
		ArrayList<PixelRect> regionList = new ArrayList<PixelRect>();
		// 绘制道路轮廓，算横向宽度
		for (int pi = 0; pi < poiList.size(); pi++) {
			PoiEntry poi = poiList.get(pi);
			// 顺序绘注记
			if ((poi.type ==2 || poi.type == 3) && poi.points != null) {
				// Each contour point gets a square of side 2×textSize around it. The label is
				// drawn only if none of these squares hits an accepted box, and then all of them
				// are reserved. Type 3 entries never get points, so this pass skips them.
				PixelRect[] rc = new PixelRect[poi.points.length]; 
				boolean isFree = true;
				for( int j=0; j< poi.points.length; j++){
					rc[j] = new PixelRect(this);
					rc[j].left = poi.points[j].pixelX - poi.textSize;
					rc[j].top = poi.points[j].pixelY - poi.textSize;
					rc[j].right = poi.points[j].pixelX + poi.textSize;
					rc[j].bottom = poi.points[j].pixelY + poi.textSize; 
					if(!isAreaFree(rc[j], regionList)){
						isFree = false;
						break;
					}
				}
				if (isFree) {
					for( int j=0; j< poi.points.length; j++)
						regionList.add(rc[j]);
					drawPoi(poi, canvas);
				}
			}
		}
		// Second pass places point labels in list order, so earlier tiles and earlier lines win
		// when boxes overlap. A contour label accepted above always wins over them.
		for (int pi = 0; pi < poiList.size(); pi++) {
			PoiEntry poi = poiList.get(pi);
			// 顺序绘注记
			if (poi.type != 2 && poi.type != 3) {
				PixelRect rc = computeBounds(poi);
				if (isAreaFree(rc, regionList)) {
					drawPoi(poi, canvas);
					regionList.add(rc);
				}
			}
		}
	}

	/**
	 * Appends one entry per GBK-encoded, comma-separated line of the file to poiList. The first
	 * field selects the layout: 1 is a point label, 2 a contour label, 3 keeps only its type, and
	 * other values are skipped. A missing file or any malformed field stops reading and returns
	 * false, but entries appended before the failure stay in the list.
	 */
	public boolean LoadPoiFromFile(String fileName, ArrayList<PoiEntry> poiList) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(
					new InputStreamReader(new FileInputStream(fileName), "GBK"));
			String str;
			String[] strElemList;
			while ((str = reader.readLine()) != null) {
				PoiEntry itemNew = new PoiEntry(this);
				strElemList = str.split(",");
				int type = Integer.parseInt(strElemList[0]);
				itemNew.type = type;
				//点注记
				if (type == 1) {
					// Fields 1 to 6 hold the position, pack offset, pack length and icon size;
					// fields 7 to 9 hold the icon colour as RGB.
					itemNew.position.pixelX = Integer
							.parseInt(strElemList[1]);
					itemNew.position.pixelY = Integer
							.parseInt(strElemList[2]);
					itemNew.packOffset = Integer
							.parseInt(strElemList[3]);
					itemNew.packLength = Integer
							.parseInt(strElemList[4]);
					itemNew.size.pixelX = Integer
							.parseInt(strElemList[5]);
					itemNew.size.pixelY = Integer
							.parseInt(strElemList[6]);
					itemNew.iconColor = Color.rgb(
							Integer.parseInt(strElemList[7]),
							Integer.parseInt(strElemList[8]),
							Integer.parseInt(strElemList[9]));
					if(strElemList.length > 9){
						// Fields 10 to 20 hold the outline colour, extra value, text colour, text
						// size, zoom range and text.
						itemNew.lineColor = Color.rgb(
								Integer.parseInt(strElemList[10]),
								Integer.parseInt(strElemList[11]),
								Integer.parseInt(strElemList[12]));
						itemNew.extraValue = Integer
								.parseInt(strElemList[13]);
						itemNew.textColor = Color.rgb(
								Integer.parseInt(strElemList[14]),
								Integer.parseInt(strElemList[15]),
								Integer.parseInt(strElemList[16]));
						itemNew.textSize = Integer
								.parseInt(strElemList[17]);
						itemNew.minZoom = Integer
								.parseInt(strElemList[18]);
						itemNew.maxZoom = Integer
								.parseInt(strElemList[19]);
						itemNew.text = strElemList[20];
					}
				}
				//轮廓
				else if (type == 2) {
					itemNew.lineColor = Color.rgb(
							Integer.parseInt(strElemList[1]),
							Integer.parseInt(strElemList[2]),
							Integer.parseInt(strElemList[3]));
					itemNew.extraValue = Integer.parseInt(strElemList[4]);
					itemNew.textColor = Color.rgb(
							Integer.parseInt(strElemList[5]),
							Integer.parseInt(strElemList[6]),
							Integer.parseInt(strElemList[7]));
					itemNew.textSize = Integer.parseInt(strElemList[8]);
					itemNew.minZoom = Integer.parseInt(strElemList[9]);
					itemNew.maxZoom = Integer.parseInt(strElemList[10]);
					// For example '10_20/30_40' gives points (10,20) and (30,40), which stay in
					// tile pixels until loadPoiList converts them.
					String[] strPointList = strElemList[11].split("/");
					itemNew.points = new PixelPoint[strPointList.length];
					for (int l = 0; l < strPointList.length; l++) {
						itemNew.points[l] = new PixelPoint(this);
						String[] strPos = strPointList[l].split("_");
						itemNew.points[l].pixelX = Integer
								.parseInt(strPos[0]);
						itemNew.points[l].pixelY = Integer
								.parseInt(strPos[1]);
					}
					itemNew.text = strElemList[12];
				}
				//线注记
				else if (type == 3) {

				} else
					continue;
				poiList.add(itemNew);
			}
			reader.close();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
				}
			}
		}

	}
	

	/**
	 * Estimates the label area as the icon plus textSize per character to the right. Height is
	 * whichever is larger, the icon or the text. When size is not positive, the box starts at the
	 * position, where the text starts.
	 */
	PixelRect computeBounds(PoiEntry poi) {
		// For a 16×16 icon at (100,50) with textSize 12 and three characters: left 92 and right
		// 100+8+36 = 144; since 16 > 12, top is 42 and bottom 58.
		PixelRect rt = new PixelRect(this);
		if (poi.size.pixelX > 0 && poi.size.pixelY > 0) {
			rt.left = poi.position.pixelX - poi.size.pixelX / 2;
		} else {
			rt.left = poi.position.pixelX;
		}
		rt.right = poi.position.pixelX + poi.size.pixelX / 2 + poi.textSize
				* poi.text.length();
		if (poi.size.pixelY > poi.textSize) {
			rt.bottom = poi.position.pixelY + poi.size.pixelY / 2;
			rt.top = poi.position.pixelY - poi.size.pixelY / 2;
		} else {
			rt.bottom = poi.position.pixelY + poi.textSize / 2;
			rt.top = poi.position.pixelY - poi.textSize / 2;
		}
		return rt;
	}

	/**
	 * Reads every tile file in the range DrawList set, with columns in the outer loop and rows in
	 * the inner one. It converts each newly added entry in place from tile pixels to screen pixels
	 * and returns null above scale 17.
	 */
	ArrayList<PoiEntry> loadPoiList(int heading) {
		ArrayList<PoiEntry> poiList;

		if (scale > 17) {
			return null;
		}
		String filePath = "";
		poiList = new ArrayList<PoiEntry>();
		for (int i = minTileX; i <= maxTileX; i++) {
			for (int j = minTileY; j <= maxTileY; j++) {
				// Files are named scale_row_column.poi under the temp directory.
				filePath = String.format("%slingtumap/temp/%d_%d_%d.poi",
						Constant.DEVICEPATH, scale, j, i);
				// Index of the first entry this tile adds; only entries from here on belong to
				// tile (i, j) and get its offset.
				int poiCnt = poiList.size();
				LoadPoiFromFile(filePath, poiList);
				for (; poiCnt < poiList.size(); poiCnt++) {
					PoiEntry poi = poiList.get(poiCnt);
					int ix = i - this.centerX, iy = j - this.centerY;
					int px = 0;
					int py = 0;
					if(poi.type == 1){
						// Offset from the view centre before rotation: x grows with the column,
						// while tile y is subtracted and offsetY added, so the y axis runs
						// opposite to the tile's. For example, one column right of centre with poi
						// x 100 and offsetX 256 gives px = 512 + 100 - 256 = 356. The rotated
						// result is then shifted by half the view and its y flipped into canvas
						// coordinates.
						px = ix * tileWidth + poi.position.pixelX
								- offsetX;
						py = iy * tileHeight - poi.position.pixelY
								+ offsetY;
						int[] res = GridMapNamingDirectory.RotatePoint(px, py, heading);
						// A new PixelPoint replaces the entry's position, so its tile coordinates
						// are gone after this.
						PixelPoint pt = new PixelPoint(this);
						pt.pixelX = res[0];
						pt.pixelY = res[1];
						pt.pixelX = pt.pixelX + width / 2;
						pt.pixelY = height / 2 - pt.pixelY;
						poi.position = pt;
					}
					else if(poi.type == 2){
						// Each contour point is converted the same way as a point label's
						// position.
						for(int k = 0; k < poi.points.length; k++){
							px = ix * tileWidth + poi.points[k].pixelX
									- offsetX;
							py = iy * tileHeight - poi.points[k].pixelY
									+ offsetY;
							int[] res = GridMapNamingDirectory.RotatePoint(px, py, heading);
							PixelPoint pt = new PixelPoint(this);
							pt.pixelX = res[0];
							pt.pixelY = res[1];
							pt.pixelX = pt.pixelX + width / 2;
							pt.pixelY = height / 2 - pt.pixelY;
							poi.points[k] = pt;
						}
					}
					else if(poi.type == 3){
						
					}
				}
			}
		}
		return poiList;
	}
	
	/**
	 * Draws one entry with a fresh bold Paint: for a point label, its text and then its icon; for
	 * a contour label, one character per point. Type 3 draws nothing.
	 */
	void drawPoi(PoiEntry poi, Canvas canvas){
		boolean forward = true;
		Paint textBrush = new Paint();
		textBrush.setTypeface(Typeface.DEFAULT_BOLD);
		if(poi.type == 1){
			textBrush.setColor(poi.textColor);
			textBrush.setAlpha(255);
			textBrush.setTextSize(poi.textSize);
			// The text baseline starts at the icon's lower-right corner, half the icon size from
			// the centre position.
			canvas.drawText(poi.text, poi.position.pixelX
					+ poi.size.pixelX / 2, poi.position.pixelY
					+ poi.size.pixelY / 2, textBrush);
			// The icon is drawn only when the pack is loaded and the indexed bytes lie inside it.
			// The header must be filled right before copying, because bmpHeader is shared across
			// calls.
			if (poi.packLength > 0 && packData != null
					&& poi.packOffset + poi.packLength <= packData.length) {
				byte[] buffer = new byte[54 + poi.packLength];
				fillBmpHeader(poi.size.pixelX, poi.size.pixelY);
				System.arraycopy(bmpHeader, 0, buffer, 0, 54);
				System.arraycopy(packData, poi.packOffset, buffer, 54,
						poi.packLength);
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inDither = false;
				Bitmap bm = BitmapFactory.decodeByteArray(buffer, 0,
						buffer.length, option);
				// The icon pixels are combined with iconColor by XOR, through the same Paint used
				// for the text.
				textBrush.setXfermode(new PixelXorXfermode(poi.iconColor));
				if (bm != null) {
					canvas.drawBitmap(bm, poi.position.pixelX
							- poi.size.pixelX / 2, poi.position.pixelY
							- poi.size.pixelY / 2, textBrush);
				}
			}
		}
		else if(poi.type == 2){
			textBrush.setColor(poi.textColor);
			textBrush.setAlpha(255);
			textBrush.setTextSize(poi.textSize);
			
			// The dominant axis between the first and last point sets the reading order. If the
			// label runs right-to-left or bottom-to-top, characters are assigned in reverse. For
			// example, points running from x 200 to x 50 with less vertical change give winX -150,
			// so the first point gets the last character.
			int winX = poi.points[poi.points.length - 1].pixelX - poi.points[0].pixelX;
			int winY = poi.points[poi.points.length - 1].pixelY - poi.points[0].pixelY;
			if(Math.abs(winY) > Math.abs(winX)){
				if(winY >= 0)
					forward = true;
				else
					forward = false;
			}
			else{
				if(winX >= 0)
					forward = true;
				else
					forward = false;
			}
			// The text needs at least as many characters as there are points, since each point
			// takes exactly one character.
			for(int k = 0; k < poi.points.length; k++){
				if( forward){
					canvas.drawText(poi.text.substring(k, k + 1), poi.points[k].pixelX
							- poi.textSize / 2, poi.points[k].pixelY + poi.textSize
							/ 2, textBrush);
				}
				else {
					canvas.drawText(poi.text.substring(poi.text.length() - k - 1, poi.text.length() - k), poi.points[k].pixelX
							- poi.textSize / 2, poi.points[k].pixelY + poi.textSize
							/ 2, textBrush);
				}
			}
		}
		else if(poi.type == 3){
			
		}
	}
	/**
	 * Edges are inclusive, so boxes that only touch count as overlapping. It assumes top <=
	 * bottom, as computeBounds and DrawList build the boxes.
	 */
	boolean intersects(PixelRect rc1, PixelRect rc2) {
		return rc1.left <= rc2.right && rc1.bottom >= rc2.top
				&& rc1.right >= rc2.left && rc1.top <= rc2.bottom;
	}

	/**
	 * Linear scan over every accepted box; an empty list returns true.
	 */
	boolean isAreaFree(PixelRect rc, ArrayList<PixelRect> regionList) {
		for (int ri = 0; ri < regionList.size(); ri++) {
			if (intersects(rc, regionList.get(ri))) {
				return false;
			}
		}
		return true;
	}
}
