/*
 * Tests StationActivity opened from the map screen with a title, a map centre and a scale. A place
 * is picked from search results, from the bookmarks list, or by tapping the map overlay. Before
 * each test one bookmark is inserted through FavoriteDao. Each pick is read back by pressing back,
 * which must return code 101 with the address in the markaddress extra.
 */
package com.veltebex.lthandmap.station;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.veltebex.lthandmap.sns.FavoriteDao;
import com.veltebex.lthandmap.sns.FavoriteItem;
import com.veltebex.mapapi.GeoPoint;
import com.welnelio.elocal.Device;
import com.welnelio.elocal.R;
import com.welnelio.elocal.VeltebexHandmapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The place picker as the map screen opens it: by search, by bookmark and on the map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.DeviceGeocoder.class)
public class StationActivityTest {
	private StationActivity station;

	@Before
	public void open() throws Exception {
		Device.start();
		// The map screen is built first; it is the context for both the bookmark insert and the
		// intent.
		VeltebexHandmapActivity host = Robolectric.buildActivity(VeltebexHandmapActivity.class).setup().get();
		FavoriteItem bookmark = new FavoriteItem();
		bookmark.setId("G003");
		bookmark.setName("广州东站");
		bookmark.setOperation("add");
		bookmark.setLat(2315050);
		bookmark.setLng(11332450);
		// Inserting one bookmark gives the bookmarks list a row 0 to click.
		new FavoriteDao(host).insert(bookmark);
		Intent intent = new Intent(host, StationActivity.class).putExtra("station_title", "选择位置")
				.putExtra("station_map_center_latitude", 2313250).putExtra("station_map_center_longitude", 11332700)
				.putExtra("station_map_scale", 14);
		station = Robolectric.buildActivity(StationActivity.class, intent).setup().get();
	}

	private String back() {
		// Back is delivered straight to onKeyDown, which sets the result read on the next lines.
		station.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(101, shadowOf(station).getResultCode());
		return shadowOf(station).getResultIntent().getStringExtra("markaddress");
	}

	@Test
	public void picksAPlaceBySearch() throws Exception {
		((EditText) station.findViewById(R.id.lt_station_search_bar_et)).setText("正佳广场");
		station.findViewById(R.id.lt_station_search_bar_bt).performClick();
		ListView results = station.findViewById(R.id.lt_station_search_searchresultlv);
		// The results list only gets an adapter once the search answers.
		Device.settleUntil(() -> results.getAdapter() != null, 15);
		shadowOf(results).performItemClick(0);
		// Idling runs the click's posted work, so the address is set before back is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正佳广场", back());
	}

	@Test
	public void picksABookmarkOrAPointOnTheMap() {
		station.findViewById(R.id.lt_station_bookmarks_radio_btn).performClick();
		shadowOf((ListView) station.findViewById(R.id.lt_station_bookmarks_lv)).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("广州东站", station.markAddress);

		// A tap away from any named place gives an address made from the tapped point: each
		// coordinate is divided by 100000 and shown to five places, so 2313000 and 11332000 become
		// 23.13000 and 113.32000.
		station.stationOverlay.onTap(new GeoPoint(2313000, 11332000), station.mapView);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(back().contains("23.13000, 113.32000"));
	}
}
