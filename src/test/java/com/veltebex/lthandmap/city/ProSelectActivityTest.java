/*
 * Builds ProSelectActivity from the cityhz, child and mode extras and checks what it returns in
 * three cases. In the first, a city is picked from the expandable province list. In the second,
 * the whole-country header is clicked. In the third, a typed name is checked before anything is
 * returned. Results come from the shadow's result code and the extras of its result intent, and
 * for the whole country from the State singleton.
 */
package com.veltebex.lthandmap.city;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;

import com.veltebex.lingtumap.map.State;
import com.welnelio.elocal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The city picker as StationActivity and UserInfoActivity open it. */
@RunWith(RobolectricTestRunner.class)
public class ProSelectActivityTest {

	/**
	 * Any of the names may be null, as two of the tests pass them; mode is passed unchanged.
	 */
	private ProSelectActivity open(String cityHz, String child, int mode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProSelectActivity.class)
				.putExtra("cityhz", cityHz).putExtra("child", child).putExtra("mode", mode);
		return Robolectric.buildActivity(ProSelectActivity.class, intent).setup().get();
	}

	/**
	 * Linear search of the static provinces list by name, giving the group index used by the list
	 * view; an unknown name fails the test with that name as the message.
	 */
	private static int province(String name) {
		for (int i = 0; i < ProSelectActivity.provinces.size(); i++) {
			if (((CityInfo) ProSelectActivity.provinces.get(i)).name.equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void picksACityOfAProvince() {
		ProSelectActivity activity = open("广州", "广州市", 0);
		ExpandableListView list = activity.findViewById(R.id.citylist);
		int guangdong = province("广东");
		// Opening with cityhz 广州 must already have its province's group expanded.
		assertTrue(list.isGroupExpanded(guangdong));

		// performItemClick takes a flat list position, so the packed position of child 1 in the
		// Guangdong group is converted first; that child is expected to be Shenzhen.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(guangdong, 1)), 0);

		assertEquals(2, shadowOf(activity).getResultCode());
		Bundle city = shadowOf(activity).getResultIntent().getExtras();
		assertEquals("深圳市", city.getString("child"));
		assertEquals("shenzhen", city.getString("pinyin"));
		assertEquals(11, city.getInt("scale"));
		// Longitude and latitude are checked only as lower bounds, not as exact values.
		assertTrue(city.getInt("lon") > 11375591 && city.getInt("lat") > 2244260);
	}

	@Test
	public void wholeCountrySetsTheMapState() {
		ProSelectActivity activity = open(null, null, 0);
		// headerText is the whole-country entry. It returns code 3001 and writes scale 4 and a
		// fixed centre into State rather than into the result intent.
		activity.headerText.performClick();

		assertEquals(3001, shadowOf(activity).getResultCode());
		State state = State.getSingleton();
		assertEquals(4, state.getScale());
		assertEquals(10400000, state.getCenterLng());
		assertEquals(3500000, state.getCenterLat());
	}

	@Test
	public void typedCityIsCheckedBeforeItIsReturned() {
		ProSelectActivity activity = open(null, "台湾", 0);
		AutoCompleteTextView input = activity.findViewById(R.id.actv);
		activity.findViewById(R.id.btn_m04search01_search).performClick();
		// In mode 0, Taiwan is refused with its own message. A name that is not in the list gets
		// city_name_error, and no result is set, so the code stays RESULT_CANCELED.
		assertEquals(activity.getString(R.string.city_dissuport_taiwan), ShadowToast.getTextOfLatestToast());

		input.setText("不存在");
		activity.findViewById(R.id.btn_m04search01_search).performClick();
		assertEquals(activity.getString(R.string.city_name_error), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

		ProSelectActivity userInfo = open(null, "台湾", 1);
		userInfo.findViewById(R.id.btn_m04search01_search).performClick();
		// In mode 1 the same input is accepted and returned with 省 appended.
		assertEquals("台湾省", shadowOf(userInfo).getResultIntent().getStringExtra("child"));
	}
}
