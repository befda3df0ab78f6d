/*
 * Checks choosing a place. From the home screen's map button, a point moved to on the AMap map is
 * reverse-geocoded by Device.DeviceGeocoder and returned as the place the home screen searches. A
 * city is chosen three ways on ChangeCityActivity: GPS city, hot city and letter index. pick runs
 * the round trip these share and asserts the map camera then moves to the chosen city; a Choice
 * supplies only how the city is chosen.
 */
package com.welnelio.elocal;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.welnelio.elocal.model.CityInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Picking a place: a point on the map from the home screen's location bar, and a city. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.DeviceGeocoder.class)
public class CityTest {

	@Before
	public void start() throws Exception {
		Device.start();
	}

	@Test
	public void pointPickedOnTheMapBecomesWhereTheHomeScreenSearches() throws Exception {
		MainActivity home = Device.home();
		home.findViewById(R.id.ViewBottom).findViewById(R.id.ImgMap).performClick();
		AddressSelectActivity select = Device.next(home, AddressSelectActivity.class);
		((MapView) select.findViewById(R.id.map)).getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(23.14, 113.33)));
		TextView address = (TextView) select.findViewById(R.id.tvAddress);
		Device.settleUntil(() -> address.getText().toString().equals("广州市天河区天河路"), 10);
		select.findViewById(R.id.btnOk).performClick();
		Device.answer(home, select);
		// The home screen shows the chosen address after a fixed prefix.
		assertEquals("我要去：广州市天河区天河路", Device.text(home, R.id.TvLocation));
		assertEquals(23.14, ((CTApplication) home.getApplication()).getLocationBySelected().getLatitude(), 1e-9);
	}

	@Test
	public void cityIsChangedByGpsHotCityAndLetter() throws Exception {
		Robolectric.buildActivity(LoadingActivity.class).setup(); // copies the city database, as at the first start
		// The fix set here is passed as default_location_key, so the GPS city entry has a city to
		// show.
		Device.located();
		AddressSelectActivity select = Robolectric.buildActivity(AddressSelectActivity.class, new Intent()
				.putExtra("default_location_key", ((CTApplication) RuntimeEnvironment.getApplication()).getLocation())).setup().get();

		// 440100, the GPS city's code, is the located Guangzhou city, the same code the backend
		// searches use.
		assertEquals("440100", pick(select, city -> city.findViewById(R.id.tvGpsCity).performClick()).getCityCode());
		assertEquals("上海市", pick(select, city -> {
			ListView hot = (ListView) city.findViewById(R.id.lvHotCity);
			// Hot cities load in the background, so clicking before the adapter exists would hit
			// an empty list.
			Device.settleUntil(() -> hot.getAdapter() != null, 10);
			hot.performItemClick(null, 1, 0);
		}).getCityName());
		assertEquals("上海市", pick(select, city -> {
			ViewGroup letters = (ViewGroup) city.findViewById(R.id.layoutLetter);
			for (int i = 0; i < letters.getChildCount(); i++) {
				// Clicking the letter S selects a position in the full list, and that selected
				// position is what gets clicked.
				if (((TextView) letters.getChildAt(i)).getText().toString().equals("S")) {
					letters.getChildAt(i).performClick();
				}
			}
			ListView all = (ListView) city.findViewById(R.id.lvAllCity);
			all.performItemClick(null, all.getSelectedItemPosition(), 0);
		}).getCityName());
	}

	/** Opens the city list from the address screen, chooses there and hands the city back; the map moves to it. */
	private interface Choice {
		/**
		 * May throw, so choices can wait on background loading.
		 */
		void choose(ChangeCityActivity city) throws Exception;
	}

	private static CityInfo pick(AddressSelectActivity select, Choice choice) throws Exception {
		select.findViewById(R.id.layoutChangeCity).performClick();
		ChangeCityActivity city = Device.next(select, ChangeCityActivity.class);
		choice.choose(city);
		Device.answer(select, city);
		// The city comes back as a Serializable under "CityInfo" in the result intent.
		CityInfo picked = (CityInfo) shadowOf(city).getResultIntent().getSerializableExtra("CityInfo");
		AMap map = ((MapView) select.findViewById(R.id.map)).getMap();
		// gpsY holds the latitude, matched to within 1e-6.
		assertEquals(picked.getGpsY(), map.getCameraPosition().target.latitude, 1e-6);
		return picked;
	}
}
