/*
 * Drives the map screen under Robolectric. Each test gets a new screen centred on TIANHE at zoom
 * level 12, then touches it, clicks it or feeds it location readings. It then checks the map
 * state, the tiles held in the static MapView.mapVector, or pixels of a drawn bitmap. The helpers
 * at the end do the shared work: touch builds multi-pointer events and remembers their down time,
 * drawUntil redraws while Device.settleUntil waits for a condition, and loaded and withTraffic
 * read the tile list. Because the tile loader and tile list are static, open resets them before
 * building a screen, and a test may call open again to get a second screen.
 */
package com.welnelio.elocal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.lingtumap.map.GridMap;
import com.veltebex.mapapi.BusSegment;
import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.MapView;
import com.veltebex.mapapi.PoiItem;
import com.veltebex.mapapi.PoiPagedResult;
import com.veltebex.mapapi.PoiSearch;
import com.veltebex.mapapi.Route;
import com.veltebex.onlinenav.VeltebexGlobalConstant;
import com.veltebex.onlinenav.sc.ScModule;
import com.welnelio.elocal.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older program's map screen and its jobs, on the map servers' and the native engine's stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.DeviceGeocoder.class)
public class HandmapActivityTest {

	/** Tianhe, Guangzhou, where the map seed's places, roads and bus lines are. */
	static final GeoPoint TIANHE = new GeoPoint(2313250, 11332700);

	/**
	 * Both fields are replaced by each call to open, so they always refer to the newest screen.
	 */
	VeltebexHandmapActivity activity;
	MapView map;

	@Before
	public void open() throws Exception {
		// Runs before the screen is built, so the screen starts up against the device state that
		// Device.start sets.
		Device.start();
		// the device has an SD card from the start: tiles a screen fetches are cached while it loads them
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the tile loader and its tiles are static: each test's screen gets its own
		MapView.load = null;
		// Without this, tiles left by an earlier screen would count in loaded() and make the tile
		// waits pass at once.
		MapView.mapVector.clear();
		activity = Robolectric.buildActivity(VeltebexHandmapActivity.class).setup().get();
		map = activity.getMapView();
		// Centre and zoom are set after setup, so every test starts from the same view, whatever
		// the screen chose while starting.
		map.getController().setCenter(TIANHE);
		map.getController().setZoom(12);
	}

	@Test
	public void mapDrawsTheTilesFetchedFromTheServer() throws Exception {
		// Waits until at least two tiles at the current level have pixel data. A non-white pixel
		// at (240, 400) then shows that tile content reached the drawing.
		Bitmap shot = drawUntil(() -> loaded().size() >= 2);
		assertNotEquals(Color.WHITE, shot.getPixel(240, 400));
		// Keeps the drawing as a PNG under target/screens for inspection; the result of mkdirs is
		// not checked.
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/handmap.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void panFlingZoomPinchAndSpanMoveTheMapAndFetchItsTiles() throws Exception {
		drawUntil(() -> !loaded().isEmpty());
		// A snapshot of the tile urls before the drag, used below to detect newly fetched tiles.
		Set<String> before = loaded();
		int lng = map.state.getCenterLng(), level = map.state.getScale();
		long t = SystemClock.uptimeMillis();
		// A slow drag: the finger moves left 100 px every 100 ms, from x 400 to -200. This pulls
		// the map east, so the centre longitude must grow.
		touch(MotionEvent.ACTION_DOWN, t, 400, 400);
		for (int i = 1; i <= 6; i++) {
			touch(MotionEvent.ACTION_MOVE, t + i * 100, 400 - i * 100, 400);
		}
		touch(MotionEvent.ACTION_UP, t + 1200, -200, 400);
		assertTrue(map.state.getCenterLng() > lng);
		// Passes only once some loaded tile url was absent before the drag, which means panning
		// fetched new tiles.
		drawUntil(() -> !before.containsAll(loaded()));

		lng = map.state.getCenterLng();
		t = SystemClock.uptimeMillis();
		// A 200 px swipe in 20 ms counts as a fling. idleFor then gives the fling animation 500 ms
		// of main-looper time to move the centre.
		touch(MotionEvent.ACTION_DOWN, t, 400, 400);
		touch(MotionEvent.ACTION_MOVE, t + 10, 300, 400);
		touch(MotionEvent.ACTION_UP, t + 20, 200, 400);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		draw();
		assertTrue(map.state.getCenterLng() > lng);

		// One zoom-in raises the level by one. The two zoom-outs below then leave it at level - 1.
		activity.findViewById(R.id.zoomin).performClick();
		assertEquals(level + 1, map.state.getScale());
		drawUntil(() -> !loaded().isEmpty());
		activity.findViewById(R.id.zoomout).performClick();
		activity.findViewById(R.id.zoomout).performClick();
		assertEquals(level - 1, map.state.getScale());

		t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, 200, 400);
		// The second pointer goes down with index 1 packed into the action bits. The move then
		// widens the two fingers' gap from 50 px to 150 px, a pinch outward that must raise the
		// level from level - 1 back to level.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, t + 10, 200, 400, 250, 400);
		touch(MotionEvent.ACTION_MOVE, t + 20, 150, 400, 300, 400);
		touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, t + 30, 150, 400, 300, 400);
		touch(MotionEvent.ACTION_UP, t + 40, 150, 400);
		assertEquals(level, map.state.getScale());

		// Fitting a 2000 by 2000 span must zoom in past level + 1, and new tiles must load at that
		// level.
		map.getController().zoomToSpan(2000, 2000);
		assertTrue(map.state.getScale() > level + 1);
		drawUntil(() -> !loaded().isEmpty());
	}

	@Test
	public void theSdCardCacheServesTheSecondLoad() throws Exception {
		drawUntil(() -> loaded().size() >= 2);
		Set<String> first = loaded();
		File cache = new File(Constant.DEVICEPATH + "lingtumap/cache");
		// Cached tiles are files named after their url with every '/' turned into '_'. This waits
		// until each tile of the first load has one.
		Device.settleUntil(() -> first.stream().allMatch(url -> new File(cache, url.replace('/', '_')).exists()), 5);
		assertTrue(first.stream().allMatch(url -> new File(cache, url.replace('/', '_')).exists()));
		String host = Constant.GRIDMAP_HOST;
		// Pointing the tile host at an unreachable address means the second screen can only fill
		// from the SD card cache.
		Constant.GRIDMAP_HOST = "location.example:9";
		try {
			// Reopening clears the static tile list and loader, so tiles found afterwards were
			// loaded again, not left over.
			open();
			drawUntil(() -> loaded().containsAll(first));
		} finally {
			// GRIDMAP_HOST is static and shared with later tests, so it is restored even when the
			// wait fails.
			Constant.GRIDMAP_HOST = host;
		}
	}

	@Test
	public void myLocationFollowsTheFix() throws Exception {
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Degrees map to GeoPoint units times 100000: 23.1262, 113.2699 becomes (2312620,
		// 11326990). The map centre must follow to that longitude.
		gpsFix(lm, 23.1262, 113.2699);
		assertEquals(new GeoPoint(2312620, 11326990), activity.locationOverlay.getMyLocation());
		assertEquals(11326990, map.state.getCenterLng());
		Bitmap shot = draw();
		Point p = map.getProjection().toPixels(new GeoPoint(2312620, 11326990), new Point());
		// The colour drawn 48 pixels below the point's projection must be this blue, showing the
		// location is drawn on the map.
		assertEquals(0xFF1976D2, shot.getPixel(p.x, p.y + 48));

		// A second reading must move my location as well, to (2313000, 11327500).
		gpsFix(lm, 23.1300, 113.2750);
		assertEquals(new GeoPoint(2313000, 11327500), activity.locationOverlay.getMyLocation());
	}

	@Test
	public void trafficTurnsOnAndOff() throws Exception {
		drawUntil(() -> !loaded().isEmpty());
		map.setTraffic(true);
		// Traffic counts as on once any held tile has traffic data; switching it off must clear
		// both the map's flag and the global Constant flag.
		drawUntil(() -> withTraffic() > 0);
		map.setTraffic(false);
		assertFalse(map.isTraffic());
		assertFalse(Constant.CURR_TRAFFIC_FLAG);
	}

	@Test
	public void poiSearchPagesThroughTheServersResults() throws Exception {
		// Searches within 20000 of TIANHE. Page 1 must hold 10 items and the total must exceed 10,
		// so page 2 exists and must start with a different place.
		PoiSearch search = new PoiSearch(activity, new PoiSearch.Query("广州", "", "广州"));
		search.setBnd(new PoiSearch.SearchBound(TIANHE, 20000));
		search.setInfo(new PoiSearch.UserInfo("860000000000000", "", "", "", ""));
		PoiPagedResult result = search.searchPOI();
		List<PoiItem> first = result.getPage(1);
		assertEquals(10, first.size());
		assertTrue(result.getTotalCount() > 10);
		List<PoiItem> second = result.getPage(2);
		assertFalse(second.isEmpty());
		assertNotEquals(first.get(0).getPoiId(), second.get(0).getPoiId());
	}

	@Test
	public void aBusPlanAndACarRouteArePlannedAndDrawn() throws Exception {
		// Mode 0 returns bus plans. The first plan's first step must be a bus segment whose line
		// loads (netTrack 0) with at least two passed stations.
		List plans = new Route(TIANHE, BEIJING_ROAD).calculateRoute(activity, "广州", TIANHE, BEIJING_ROAD, 0);
		Route plan = (Route) plans.get(0);
		BusSegment bus = (BusSegment) plan.getStep(0);
		assertEquals(0, bus.netTrack());
		assertTrue(bus.getPassStationPoints().size() >= 2);
		// a line whose request fails is an error, not a ride
		BackendServer.start(8080).stop();
		assertEquals(-1, bus.netTrack());
		BackendServer.start(8080);

		planCarRoute();
		VeltebexHandmapView view = activity.handmapView;
		// After planning, the route selector is an overlay of the map and the navigation buttons
		// are shown.
		assertTrue(map.getOverlays().contains(view.routeSelector));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_main_navbtns).getVisibility());
		// once the move to the first key point's popup has ended, the whole route is on the map
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Both ends of the route must project inside the map's width and height.
		for (GeoPoint end : new GeoPoint[] { TIANHE, BEIJING_ROAD }) {
			Point e = map.getProjection().toPixels(end, new Point());
			assertTrue(e.x >= 0 && e.x < map.getWidth() && e.y >= 0 && e.y < map.getHeight());
		}
		Bitmap shot = draw();
		// The second point of the application's navigation point list lies on the route. The pixel
		// 48 below its projection must be this green.
		GeoPoint onRoute = ((VeltebexGlobalApplication) activity.getApplication()).getNaviInfo().getPointInfo().get(1);
		Point p = map.getProjection().toPixels(onRoute, new Point());
		assertEquals(0xFF43A047, shot.getPixel(p.x, p.y + 48));
	}

	@Test
	public void simulatedNavigationStartsAndStops() throws Exception {
		planCarRoute();
		VeltebexHandmapView view = activity.handmapView;
		activity.findViewById(R.id.ibtn_main_navsimulation).performClick();
		// Waits until the vehicle overlay exists and the distance text is filled, both signs that
		// simulation has begun.
		Device.settleUntil(() -> vehicle() != null && !"".equals(text(R.id.tvdistance)), 20);
		assertTrue(view.simNavRunning && ScModule.getSingleton().isInSimNav());
		assertTrue(vehicle() != null);
		assertFalse("".equals(text(R.id.tvdistance)));
		// the guidance panels keep their background; the speed choice alone has none
		assertNotEquals(0, activity.findViewById(R.id.rl_main_navbackground).getBackground().getAlpha());
		assertNotEquals(0, activity.findViewById(R.id.rgroup_nav_top).getBackground().getAlpha());
		assertEquals(0, activity.findViewById(R.id.rgroup_nav_speed_bottom).getBackground().getAlpha());
		// Only holds after a drawing has laid the views out.
		assertTrue(listBarBelowTheTitle());

		// The back key must end simulation at once and remove the vehicle overlay.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(ScModule.getSingleton().isInSimNav());
		assertTrue(vehicle() == null);
		// the stop's task releases the simulation and closes its dialog
		Device.settleUntil(() -> !VeltebexGlobalConstant.pDialog.isShowing(), 10);
		assertFalse(VeltebexGlobalConstant.pDialog.isShowing());
		// a guidance broadcast asked for once guidance has stopped returns at once
		Thread broadcast = new Thread(ScModule.getSingleton()::SCCurGuideInfoBroadcast);
		broadcast.setDaemon(true);
		broadcast.start();
		broadcast.join(2000);
		assertFalse(broadcast.isAlive());
	}

	@Test
	public void theBackButtonClosesTheScreen() {
		activity.findViewById(R.id.ibtn_main_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aLongPressShowsTheNearestPlacesAddress() throws Exception {
		// Drawing first gives the map a size, so the projection below yields real pixels.
		draw();
		Point p = map.getProjection().toPixels(new GeoPoint(2313730, 11332650), new Point());
		long t = SystemClock.uptimeMillis();
		// Down and up at one spot 800 ms apart form a long press. The popup with id routeInfo must
		// then be added to the map with the nearest place's name and address.
		touch(MotionEvent.ACTION_DOWN, t, p.x, p.y);
		touch(MotionEvent.ACTION_UP, t + 800, p.x, p.y);
		Device.settleUntil(() -> map.findViewById(R.id.routeInfo) != null && text(map, R.id.routeInfo).startsWith("天河城"), 20);
		assertEquals("天河城\n广州市天河区天河路208号", text(map, R.id.routeInfo));
	}

	/**
	 * Equal to the point of the first location reading in myLocationFollowsTheFix.
	 */
	static final GeoPoint BEIJING_ROAD = new GeoPoint(2312620, 11326990);

	/** Plans the car route from the map's centre to Beijing Road the way the route type buttons do. */
	void planCarRoute() throws InterruptedException {
		((VeltebexGlobalApplication) activity.getApplication()).setEndPoint(BEIJING_ROAD);
		// After the end point is set, this starts route planning with type 3. The wait ends once a
		// route selector exists, and the assertion fails the test if none came.
		activity.handmapView.startPathCount(3);
		Device.settleUntil(() -> activity.handmapView.routeSelector != null, 20);
		assertTrue(activity.handmapView.routeSelector != null);
	}

	boolean listBarBelowTheTitle() {
		// Draws first so both views have been laid out before their edges are compared.
		draw();
		return activity.findViewById(R.id.ll_nav_listlayout).getTop() >= activity.findViewById(R.id.loader_bar).getBottom();
	}

	/**
	 * Returns the first PointOverlay on the map, or null when simulation has not added one.
	 */
	Object vehicle() {
		for (Object o : map.getOverlays()) {
			if (o instanceof PointOverlay) {
				return o;
			}
		}
		return null;
	}

	String text(int id) {
		// Searches the whole window, so it finds views outside the map's own tree.
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View parent, int id) {
		// Searches only below parent; a missing id makes findViewById return null and this call
		// throw.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * Counts held tiles at every level, unlike loaded(), which keeps only the current level.
	 */
	int withTraffic() {
		int n = 0;
		for (Object o : MapView.mapVector) {
			if (((GridMap) o).trafficdata != null) {
				n++;
			}
		}
		return n;
	}

	static void gpsFix(LocationManager lm, double lat, double lng) {
		// Enables the GPS provider and sends one reading with accuracy 10 and the current time.
		// Idling the main looper runs the screen's listeners before this returns.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends a touch with one pointer per (x, y) pair to the map. */
	void touch(int action, long time, float... xy) {
		// One pointer for each (x, y) pair, with ids 0 to n - 1; a trailing odd value is ignored.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Only a plain ACTION_DOWN starts a gesture. Pointer-down actions carry index bits and
		// never equal it, so they keep the first finger's time.
		downTime = action == MotionEvent.ACTION_DOWN ? time : downTime;
		// Built with no meta or button state, precision 1, device 0 and no flags, then recycled
		// once dispatched.
		MotionEvent e = MotionEvent.obtain(downTime, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		map.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Shared between touch calls, so the moves and ups of one gesture report the down time of its
	 * start.
	 */
	long downTime;

	/** Draws the screen until done holds (tiles come in between drawings); returns the last drawing. */
	Bitmap drawUntil(BooleanSupplier done) throws InterruptedException {
		// A one-element array lets the lambda store each new drawing.
		Bitmap[] shot = { draw() };
		// Each check draws again, so tiles that arrive between checks are drawn too. The assertion
		// below fails the test if the wait ran out.
		Device.settleUntil(() -> (shot[0] = draw()) != null && done.getAsBoolean(), 20);
		assertTrue(done.getAsBoolean());
		return shot[0];
	}

	Bitmap draw() {
		return StartApp.draw(activity);
	}

	/** The urls of the loaded tiles at the map's level. */
	Set<String> loaded() {
		Set<String> urls = new HashSet<>();
		for (Object o : MapView.mapVector) {
			GridMap g = (GridMap) o;
			if (g.scale == map.state.getScale() && g.pcdata != null) {
				urls.add(g.url);
			}
		}
		return urls;
	}
}
