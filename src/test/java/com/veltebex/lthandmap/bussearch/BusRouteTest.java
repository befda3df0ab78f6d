package com.veltebex.lthandmap.bussearch;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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
	private VeltebexGlobalApplication app;

	@Before
	public void start() throws Exception {
		Device.start();
		app = (VeltebexGlobalApplication) RuntimeEnvironment.getApplication();
	}

	private static Intent copy(Intent intent) {
		android.os.Parcel p = android.os.Parcel.obtain();
		intent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent out = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return out;
	}

	@Test
	public void plansABusRouteAndShowsOnePlan() throws Exception {
		VeltebexHandmapActivity host = Robolectric.buildActivity(VeltebexHandmapActivity.class).setup().get();
		host.getMapView().getController().setCenter(new GeoPoint(2313650, 11332460));
		Intent intent = new Intent(host, BusEditActivity.class).putExtra("citypy", "guangzhou");
		BusEditActivity edit = Robolectric.buildActivity(BusEditActivity.class, intent).setup().get();
		edit.beginInput.setText("体育西路口");
		edit.endInput.setText("北京路口");
		edit.findViewById(R.id.imagebtn_roadsearch_tab_transit).performClick();
		Device.settleUntil(() -> shadowOf(edit).peekNextStartedActivityForResult() != null, 20);

		Intent planIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
		BusPlanActivity plan = Robolectric.buildActivity(BusPlanActivity.class, copy(planIntent)).setup().get();
		ListView plans = plan.findViewById(R.id.routelist);
		assertTrue(plans.getAdapter().getCount() > 0);
		assertEquals("体育西路口", ((TextView) plan.findViewById(R.id.qidiantext)).getText().toString());
		shadowOf(plans).performItemClick(0);

		Intent detailIntent = shadowOf(plan).getNextStartedActivityForResult().intent;
		BusDetailActivity detail = Robolectric.buildActivity(BusDetailActivity.class, copy(detailIntent)).setup().get();
		ListView steps = detail.findViewById(R.id.routelist);
		Map first = (Map) steps.getAdapter().getItem(0);
		assertEquals("公交10路,到北京路口", first.get("routeitem"));
		detail.findViewById(R.id.viewroute).performClick();
		assertEquals(14, shadowOf(detail).getResultCode());
		List pois = app.getPois();
		assertEquals(steps.getAdapter().getCount(), pois.size());
		assertNotNull(((Map) pois.get(pois.size() - 1)).get("geopoint"));
	}

	@Test
	public void navigationSwitchIsSaved() {
		NavSettingActivity settings = Robolectric.buildActivity(NavSettingActivity.class).setup().get();
		View slip = settings.findViewById(R.id.slipswitch);
		long now = SystemClock.uptimeMillis();
		slip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		SharedPreferences prefs = app.getSharedPreferences("savegeopoint", 0);
		assertTrue(prefs.getBoolean("NavFlag", false));
		slip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		assertFalse(prefs.getBoolean("NavFlag", true));
		assertEquals("0", prefs.getString("NavModleFlag", null));
	}
}
