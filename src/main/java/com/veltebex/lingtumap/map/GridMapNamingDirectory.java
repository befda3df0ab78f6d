package com.veltebex.lingtumap.map;

import com.veltebex.lingtumap.constants.Constant;

/**
 * Names the 512-pixel tiles of a spherical Mercator map. Mercator metres: x east of longitude 0, y
 * north of the equator. At level L a tile spans T = 2 * pi * R / 2^L metres and tile (col, row)
 * covers x in [col * T, (col + 1) * T) and y in [row * T, (row + 1) * T): columns grow eastward,
 * rows northward. Screen pixels have y growing downward.
 */
public class GridMapNamingDirectory {

	private static final double R = 6378137.0;
	private static final int TILE = 512;
	private static final double[] SIN = new double[360];
	private static final double[] COS = new double[360];

	public static void initsin() {
		for (int d = 0; d < 360; d++) {
			SIN[d] = Math.sin(Math.toRadians(d));
		}
	}

	public static void initcos() {
		for (int d = 0; d < 360; d++) {
			COS[d] = Math.cos(Math.toRadians(d));
		}
	}

	/**
	 * {x, y} in Mercator metres of a point in 1/100000 degree.
	 */
	public static int[] toMercatorTransform(int lngE5, int latE5) {
		double lat = Math.toRadians(latE5 / 1e5);
		return new int[] { (int) Math.round(R * Math.toRadians(lngE5 / 1e5)),
				(int) Math.round(R * Math.log(Math.tan(Math.PI / 4 + lat / 2))) };
	}

	/**
	 * Metres per tile.
	 */
	public static double getLatLonEachPngM(int level) {
		return 2 * Math.PI * R / (1 << level);
	}

	/**
	 * Metres per pixel.
	 */
	public static double getEachPelsNTUM(int level) {
		return getLatLonEachPngM(level) / TILE;
	}

	private static int pels(double meters, int level) {
		return (int) Math.floor(meters / getEachPelsNTUM(level));
	}

	/**
	 * Column (of x) or row (of y) of the tile holding a Mercator coordinate.
	 */
	public static int getBxByM(int meters, int level) {
		return Math.floorDiv(pels(meters, level), TILE);
	}

	/**
	 * Pixels from the tile's west (of x) or south (of y) edge.
	 */
	public static int getPngPelsM(int meters, int level) {
		return Math.floorMod(pels(meters, level), TILE);
	}

	/**
	 * {url, key}: url "/{level}/{col}/{row}.png" under GRID_MAP_SERVER_ROOT_DIR; key level << 40 |
	 * col << 20 | row, col and row as 20-bit two's complement fields.
	 */
	public static Object[] getMapImagesUrlM(int col, int row, int level) {
		String url = Constant.GRID_MAP_SERVER_ROOT_DIR + level + "/" + col + "/" + row + ".png";
		Long key = Long.valueOf(((long) level << 40) | ((long) (col & 0xFFFFF) << 20) | (row & 0xFFFFF));
		return new Object[] { url, key };
	}

	/**
	 * Turns (x, y), y up, counter-clockwise by whole degrees; initsin and initcos must have run.
	 */
	public static int[] RotatePoint(int x, int y, int degree) {
		int d = (degree % 360 + 360) % 360;
		return new int[] { (int) Math.round(x * COS[d] - y * SIN[d]), (int) Math.round(x * SIN[d] + y * COS[d]) };
	}

	/**
	 * {lngE5, latE5} of a view pixel; the view's middle pixel shows the state's centre.
	 */
	public static int[] pels2LatLonM(int x, int y, State state) {
		double each = getEachPelsNTUM(state.getScale());
		int[] center = toMercatorTransform(state.getCenterLng(), state.getCenterLat());
		double mx = center[0] + (x - state.mWidth / 2) * each;
		double my = center[1] - (y - state.mHeight / 2) * each;
		return new int[] { (int) Math.round(Math.toDegrees(mx / R) * 1e5),
				(int) Math.round(Math.toDegrees(2 * Math.atan(Math.exp(my / R)) - Math.PI / 2) * 1e5) };
	}

	/**
	 * {x, y} view pixel of a point, with the state's centre drawn at (centerX, centerY).
	 */
	public static int[] latLon2PelsM(int lngE5, int latE5, int centerX, int centerY, State state) {
		double each = getEachPelsNTUM(state.getScale());
		int[] center = toMercatorTransform(state.getCenterLng(), state.getCenterLat());
		int[] point = toMercatorTransform(lngE5, latE5);
		return new int[] { centerX + (int) Math.round((point[0] - center[0]) / each),
				centerY - (int) Math.round((point[1] - center[1]) / each) };
	}

	private static int linearPels(int e5, int level) {
		return (int) Math.floor(e5 * (double) (TILE << level) / 36000000);
	}

	/**
	 * Older linear grid in 1/100000 degree, 360 degrees over 2^level tiles, named like the
	 * Mercator tiles.
	 */
	public static int getBxBy(int e5, int level) {
		return Math.floorDiv(linearPels(e5, level), TILE);
	}

	public static int getPngPels(int e5, int level) {
		return Math.floorMod(linearPels(e5, level), TILE);
	}

	public static Object[] getMapImagesUrl(int col, int row, int level) {
		return getMapImagesUrlM(col, row, level);
	}
}
