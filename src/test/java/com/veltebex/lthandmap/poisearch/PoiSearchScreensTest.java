/*
 * Tests the place search screens opened from the map screen. MainSearchActivity is started with a
 * searchType extra and leads to the PoiInfoListActivity result list and its paging. That list
 * leads to the SearchResultActivity detail with its favourite, around-search and route buttons.
 * MyStationSearchActivity then moves the map centre. Each next screen is built from a parcelled
 * copy of the intent the previous one started. The map screen built in start is centred first, and
 * its application holds the end point and map view the tests read.
 */
package com.veltebex.lthandmap.poisearch;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.veltebex.lthandmap.sns.FavoriteDao;
import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.PoiItem;
import com.welnelio.elocal.Device;
import com.welnelio.elocal.R;
import com.welnelio.elocal.VeltebexGlobalApplication;
import com.welnelio.elocal.VeltebexHandmapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The POI search screens as the map screen opens them, against the POI search stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.DeviceGeocoder.class)
public class PoiSearchScreensTest {
	/**
	 * The map screen, used as the context of every search intent.
	 */
	private VeltebexHandmapActivity host;
	private VeltebexGlobalApplication app;

	@Before
	public void start() throws Exception {
		Device.start();
		host = Robolectric.buildActivity(VeltebexHandmapActivity.class).setup().get();
		host.getMapView().getController().setCenter(new GeoPoint(2313250, 11332700));
		app = (VeltebexGlobalApplication) host.getApplication();
	}

	/**
	 * Rebuilds the intent from a Parcel so the next screen reads extras that went through
	 * parcelling; setDataPosition(0) rewinds before reading.
	 */
	private static Intent copy(Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent out = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return out;
	}

	/**
	 * Polls until a start for a result is queued, then takes that intent off the queue and returns
	 * a parcelled copy of it.
	 */
	private static Intent next(Activity activity) throws InterruptedException {
		ShadowActivity shadow = shadowOf(activity);
		Device.settleUntil(() -> shadow.peekNextStartedActivityForResult() != null, 15);
		return copy(shadow.getNextStartedActivityForResult().intent);
	}

	private MainSearchActivity search(int type) {
		return Robolectric.buildActivity(MainSearchActivity.class,
				new Intent(host, MainSearchActivity.class).putExtra("searchType", type)).setup().get();
	}

	@Test
	public void searchesPagesAndActsOnOnePlace() throws Exception {
		// searchType 1 opens the keyword search; the around button further down sends 2.
		MainSearchActivity search = search(1);
		((EditText) search.findViewById(R.id.mainsearchtext)).setText("天河");
		search.findViewById(R.id.mainsearchbtn).performClick();

		PoiInfoListActivity list = Robolectric.buildActivity(PoiInfoListActivity.class, next(search)).setup().get();
		ListView rows = list.findViewById(R.id.infolist);
		// The first page shows ten rows.
		assertEquals(10, rows.getAdapter().getCount());
		// Reporting the last of the ten rows as visible and then going idle makes the list fetch
		// the next page; poiItems grows past ten once that page arrives.
		list.onScroll(rows, 0, 10, 10);
		list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Device.settleUntil(() -> list.poiItems.size() > 10, 10);
		assertTrue(list.poiItems.size() > 10);

		PoiItem first = (PoiItem) list.poiItems.get(0);
		shadowOf(rows).performItemClick(0);
		SearchResultActivity detail = Robolectric.buildActivity(SearchResultActivity.class, next(list)).setup().get();
		// The collect button toggles: the first click stores the POI id in the favourites table
		// and the second removes it.
		detail.findViewById(R.id.lt_poiinfo_ibtn_collect).performClick();
		assertTrue(new FavoriteDao(detail).exists(first.getPoiId()));
		detail.findViewById(R.id.lt_poiinfo_ibtn_collect).performClick();
		assertFalse(new FavoriteDao(detail).exists(first.getPoiId()));

		detail.findViewById(R.id.imgbtnaround).performClick();
		Intent around = shadowOf(detail).getNextStartedActivityForResult().intent;
		// The around button starts a new search with searchType 2.
		assertEquals(2, around.getIntExtra("searchType", 0));
		detail.findViewById(R.id.plan_path_layout).performClick();
		// Plan path finishes with code 5 after storing the place's point as the application's end
		// point.
		assertEquals(5, shadowOf(detail).getResultCode());
		assertEquals(first.getPoint(), app.getEndPoint());
	}

	@Test
	public void searchesAClassAroundAPlace() throws Exception {
		MainSearchActivity search = Robolectric.buildActivity(MainSearchActivity.class, new Intent(host,
				MainSearchActivity.class).putExtra("searchType", 2).putExtra("lon", 11332460).putExtra("lat", 2313650)
				.putExtra("poi", "天河城")).setup().get();
		// The classify tab shows the class list. Its group 0 is expanded so that child 1 has a
		// flat position to click.
		search.findViewById(R.id.main_search_rb_classify).performClick();
		ExpandableListView classes = search.findViewById(R.id.classsearch_expandList);
		classes.expandGroup(0);
		classes.performItemClick(null, classes.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);

		PoiInfoListActivity list = Robolectric.buildActivity(PoiInfoListActivity.class, next(search)).setup().get();
		assertTrue(list.poiItems.size() > 0);
		for (Object item : list.poiItems) {
			// Each result must lie within AROUND_RADIUS of the lat and lon passed in the intent.
			assertTrue(((PoiItem) item).getPoint().getDistanceTo(new GeoPoint(2313650, 11332460)) <= ClassSearchRunnable.AROUND_RADIUS);
		}
	}

	@Test
	public void picksTheMapCentreBySearch() throws Exception {
		MyStationSearchActivity station = Robolectric.buildActivity(MyStationSearchActivity.class).setup().get();
		((EditText) station.findViewById(R.id.select_tv)).setText("正佳广场");
		station.findViewById(R.id.searchbtn).performClick();
		// Results fill in the background, and the first one must carry the searched title.
		Device.settleUntil(() -> !station.results.isEmpty(), 15);

		PoiItem place = (PoiItem) station.results.get(0);
		assertEquals("正佳广场", place.getTitle());
		shadowOf((ListView) station.findViewById(R.id.search_info)).performItemClick(0);
		// The click finishes with code 1028. The map moves after that, so the looper runs one
		// second of posted work before the centre must be closer than 50 to the place, as measured
		// by getDistanceTo.
		assertEquals(1028, shadowOf(station).getResultCode());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(place.getPoint().getDistanceTo(app.getMapView().getMapCenter()) < 50);
	}
}
