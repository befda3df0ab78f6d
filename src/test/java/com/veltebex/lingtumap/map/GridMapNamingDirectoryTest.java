package com.veltebex.lingtumap.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The tiling as GridMapLoad, MapView and ProjectionImpl use it, on a 480x800 view centred on a
 * point in Guangzhou at level 12 (19.1 m a pixel).
 */
public class GridMapNamingDirectoryTest {

	private static final int LNG = 11326436;
	private static final int LAT = 2312908;
	private static final int LEVEL = 12;

	private static int[] tileOf(int[] lngLat) {
		int[] m = GridMapNamingDirectory.toMercatorTransform(lngLat[0], lngLat[1]);
		return new int[] { GridMapNamingDirectory.getBxByM(m[0], LEVEL), GridMapNamingDirectory.getBxByM(m[1], LEVEL) };
	}

	@Test
	public void pointToTileAndBack() {
		int[] m = GridMapNamingDirectory.toMercatorTransform(LNG, LAT);
		assertArrayEquals(new int[] { 1288, 270 }, tileOf(new int[] { LNG, LAT }));
		assertEquals(356, GridMapNamingDirectory.getPngPelsM(m[0], LEVEL));
		assertEquals(312, GridMapNamingDirectory.getPngPelsM(m[1], LEVEL));
		Object[] name = GridMapNamingDirectory.getMapImagesUrlM(1288, 270, LEVEL);
		assertEquals("/12/1288/270.png", name[0]);
		assertEquals(Long.valueOf(12L << 40 | 1288L << 20 | 270), name[1]);

		// MapView.drawMapTile places GridMapLoad's tile (1288, 270) so that the centre lies 356 px
		// from its west edge and 312 px from its south edge.
		State state = State.getSingleton();
		state.mWidth = 480;
		state.mHeight = 800;
		state.setState(LEVEL, LNG, LAT);
		double[] offset = state.getOffsetM(GridMapNamingDirectory.getEachPelsNTUM(LEVEL));
		int left = (int) (1288 * 512 + offset[0]) + 240;
		int top = (int) ((-1 - 270) * 512 + offset[1]) + 400;
		assertEquals(240 - 356, left, 1);
		assertEquals(400 - (512 - 312), top, 1);

		// Back: pixels just inside the tile's corners lie in it, the next ones out in its
		// neighbours (rows grow northward, screen y downward).
		assertArrayEquals(new int[] { 1288, 270 }, tileOf(GridMapNamingDirectory.pels2LatLonM(left + 1, top + 1, state)));
		assertArrayEquals(new int[] { 1288, 270 }, tileOf(GridMapNamingDirectory.pels2LatLonM(left + 510, top + 510, state)));
		assertArrayEquals(new int[] { 1287, 271 }, tileOf(GridMapNamingDirectory.pels2LatLonM(left - 2, top - 2, state)));
		assertArrayEquals(new int[] { 1289, 269 }, tileOf(GridMapNamingDirectory.pels2LatLonM(left + 514, top + 514, state)));

		// Pixel <-> lng/lat: 0.01 degree east and south is 58 px right and 63 px down.
		assertArrayEquals(new int[] { 240, 400 }, GridMapNamingDirectory.latLon2PelsM(LNG, LAT, 240, 400, state));
		int[] px = GridMapNamingDirectory.latLon2PelsM(LNG + 1000, LAT - 1000, 240, 400, state);
		assertArrayEquals(new int[] { 298, 463 }, px);
		int[] back = GridMapNamingDirectory.pels2LatLonM(px[0], px[1], state);
		assertEquals(LNG + 1000, back[0], 10);
		assertEquals(LAT - 1000, back[1], 10);
		assertArrayEquals(px, GridMapNamingDirectory.latLon2PelsM(back[0], back[1], 240, 400, state));
	}
}
