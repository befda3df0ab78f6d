/*
 * Drives the bus route screens under Robolectric, building each next screen from the intent the
 * one before it started. The map screen is built and centred first, then the route entry screen is
 * opened with a city extra. The route entry screen leads to the plan list and then to the step
 * detail. Results are read from shadow result codes and from the POI list the application keeps. A
 * last test checks that the navigation switch writes its flags to shared preferences.
 */
package com.veltebex.lthandmap.bussearch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veltebex.lthandmap.city.ProSelectActivity;
import com.veltebex.mapapi.GeoPoint;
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
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The route screens as the map screen opens them, against the bus server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.DeviceGeocoder.class)
public class BusRouteTest {
	/**
	 * The application the screens share; the detail screen leaves one POI per route step in it,
	 * read through getPois.
	 */
	private VeltebexGlobalApplication app;

	@Before
	public void start() throws Exception {
		Device.start();
		// The cast only works if the test application is VeltebexGlobalApplication, otherwise
		// every test stops here with a ClassCastException.
		app = (VeltebexGlobalApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Rebuilds the intent from a Parcel, so the next screen reads extras that have gone through
	 * parcelling as a real launch delivers them; an extra that cannot be parcelled throws here.
	 * setDataPosition(0) rewinds before reading, and recycle hands the parcel back.
	 */
	private static Intent copy(Intent intent) {
		android.os.Parcel p = android.os.Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent out = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return out;
	}

	/** The route screen as the map screen opens it, the map centred in Guangzhou. */
	private static BusEditActivity openRouteScreen() {
		// setup() runs the whole create, start and resume sequence, so the map view exists before
		// it is centred and before the route screen is opened from it.
		VeltebexHandmapActivity host = Robolectric.buildActivity(VeltebexHandmapActivity.class).setup().get();
		host.getMapView().getController().setCenter(new GeoPoint(2313650, 11332460));
		// The map screen serves as the intent's context, and citypy gives the route screen its
		// city as pinyin.
		Intent intent = new Intent(host, BusEditActivity.class).putExtra("citypy", "guangzhou");
		return Robolectric.buildActivity(BusEditActivity.class, intent).setup().get();
	}

	@Test
	public void plansABusRouteAndShowsOnePlan() throws Exception {
		BusEditActivity edit = openRouteScreen();
		edit.beginInput.setText("体育西路口");
		edit.endInput.setText("北京路口");
		// The transit button starts the search. The plan screen is started only when the search
		// answers, so the test polls until a started-for-result intent appears.
		edit.findViewById(R.id.imagebtn_roadsearch_tab_transit).performClick();
		// peek leaves the intent queued, so the get on the next line can still take it.
		Device.settleUntil(() -> shadowOf(edit).peekNextStartedActivityForResult() != null, 20);

		Intent planIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
		// Built from the parcelled copy, so the plan list can only be filled from what the intent
		// carries.
		BusPlanActivity plan = Robolectric.buildActivity(BusPlanActivity.class, copy(planIntent)).setup().get();
		ListView plans = plan.findViewById(R.id.routelist);
		// There must be at least one plan, and the typed start name must come through unchanged.
		assertTrue(plans.getAdapter().getCount() > 0);
		assertEquals("体育西路口", ((TextView) plan.findViewById(R.id.qidiantext)).getText().toString());
		// Clicking the first plan starts the detail screen for a result.
		shadowOf(plans).performItemClick(0);

		Intent detailIntent = shadowOf(plan).getNextStartedActivityForResult().intent;
		BusDetailActivity detail = Robolectric.buildActivity(BusDetailActivity.class, copy(detailIntent)).setup().get();
		ListView steps = detail.findViewById(R.id.routelist);
		// Each step row is a Map; in the first step, routeitem joins the line name and the stop to
		// leave at with a comma.
		Map first = (Map) steps.getAdapter().getItem(0);
		assertEquals("公交10路,到北京路口", first.get("routeitem"));
		// The view-route button finishes the detail screen with code 14. It also puts one POI per
		// listed step into the application, so the two counts must match, and the last POI must
		// carry a geopoint.
		detail.findViewById(R.id.viewroute).performClick();
		assertEquals(14, shadowOf(detail).getResultCode());
		List pois = app.getPois();
		assertEquals(steps.getAdapter().getCount(), pois.size());
		assertNotNull(((Map) pois.get(pois.size() - 1)).get("geopoint"));
	}

	/** Picks the city typed into the city picker that the button opens. */
	private static void pickCity(BusEditActivity edit, int button, String city) {
		// The city button starts ProSelectActivity, which Device.next takes as the started screen.
		edit.findViewById(button).performClick();
		ProSelectActivity picker = Device.next(edit, ProSelectActivity.class);
		((TextView) picker.findViewById(R.id.actv)).setText(city);
		// The picker checks the typed name when search is pressed; an unknown name returns no
		// city.
		picker.findViewById(R.id.btn_m04search01_search).performClick();
		Device.answer(edit, picker);
	}

	@Test
	public void plansABusRouteInThePickedCities() throws Exception {
		BusEditActivity edit = openRouteScreen();
		// Start and end are both picked as Shanghai, so the search runs in the picked city rather
		// than the guangzhou passed by openRouteScreen.
		pickCity(edit, R.id.lt_btn_city_begin, "上海");
		pickCity(edit, R.id.lt_btn_city_end, "上海");
		edit.beginInput.setText("人民广场");
		edit.endInput.setText("静安寺");
		edit.findViewById(R.id.imagebtn_roadsearch_tab_transit).performClick();
		// Here the plan screen is expected as a plain start, not a start for a result, and it is
		// taken through Device.next.
		Device.settleUntil(() -> shadowOf(edit).peekNextStartedActivity() != null, 20);
		BusPlanActivity plan = Device.next(edit, BusPlanActivity.class);
		assertTrue(((ListView) plan.findViewById(R.id.routelist)).getAdapter().getCount() > 0);
	}

	@Test
	public void navigationSwitchIsSaved() {
		NavSettingActivity settings = Robolectric.buildActivity(NavSettingActivity.class).setup().get();
		View slip = settings.findViewById(R.id.slipswitch);
		// Both events use one timestamp. Each ACTION_UP at (1, 1) flips the switch, so two of them
		// bring it back to off.
		long now = SystemClock.uptimeMillis();
		slip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		// Reads the preferences file the settings screen writes; mode 0 is MODE_PRIVATE.
		SharedPreferences prefs = app.getSharedPreferences("savegeopoint", 0);
		assertTrue(prefs.getBoolean("NavFlag", false));
		slip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		// The defaults true and null are the opposite of the expected values, so a key that was
		// never written fails these checks.
		assertFalse(prefs.getBoolean("NavFlag", true));
		assertEquals("0", prefs.getString("NavModleFlag", null));
	}
}
