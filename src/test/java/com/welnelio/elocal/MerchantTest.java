/*
 * Checks the merchant screens by driving them the way a user does. A position correction needs a
 * geocoded address before it can be sent. A new merchant collects a name, a class, days, a map
 * position and a city from picker screens, each handed back through Device.answer. A merchant's
 * own days survive the days picker, and an "other error" report needs text. mapProgramAt puts a
 * merchant into the application as the current result and destination before the correction
 * screens open.
 */
package com.welnelio.elocal;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltebex.mapapi.GeoPoint;
import com.veltebex.mapapi.MapView;
import com.veltebex.lthandmap.city.ProSelectActivity;
import com.veltebex.mapapi.PoiItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older merchant screens: a new merchant, a merchant's position on the map, another error. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.DeviceGeocoder.class)
public class MerchantTest {

	@Before
	public void start() throws Exception {
		// Runs before every test so each screen meets the same device state.
		Device.start();
	}

	/** The map program has merchant DC1001 as its current result and its destination. */
	private static void mapProgramAt(String poiId, String name, String address, int latE5, int lngE5) {
		VeltebexGlobalApplication app = (VeltebexGlobalApplication) RuntimeEnvironment.getApplication();
		List<PoiItem> results = new ArrayList<>();
		results.add(new PoiItem(poiId, new GeoPoint(latE5, lngE5), name, address));
		app.setDataList(results);
		app.setCurrentIndex(0);
		app.setDestPoint(new GeoPoint(latE5, lngE5));
	}

	/** Moves the map to the point and lifts the finger there, as the user does after a drag. */
	private static void dragTo(MapCorrectionActivity screen, int latE5, int lngE5) {
		// Only an up event is sent, after the centre is moved, because lifting the finger is what
		// makes the screen look up the new centre's address.
		MapView map = (MapView) screen.findViewById(R.id.lt_station_content_map_mapView);
		map.getController().setCenter(new GeoPoint(latE5, lngE5));
		long now = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void merchantPositionCorrectedOnTheMapIsSent() throws Exception {
		mapProgramAt("DC1001", "粤香楼(天河店)", "广州市天河区天河路385号", 2313650, 11332460);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapCorrectionActivity.class)
				.putExtra("type", "位置纠错").putExtra("name", "粤香楼(天河店)").putExtra("address", "广州市天河区天河路385号")
				.putExtra("latitude", "23.1365").putExtra("longitude", "113.3246");
		MapCorrectionActivity screen = Robolectric.buildActivity(MapCorrectionActivity.class, intent).setup().get();
		TextView address = (TextView) screen.findViewById(R.id.address_geocoder);
		// Sending is disabled until the moved position has an address.
		assertFalse(screen.findViewById(R.id.send_location).isClickable());

		// Moves from the merchant's point (2313650, 11332460) to (2313550, 11332190). The screen
		// must show that point's address before sending.
		dragTo(screen, 2313550, 11332190);
		Device.settleUntil(() -> address.getText().toString().equals("广州市天河区体育西路101号"), 10);
		assertEquals("广州市天河区体育西路101号", address.getText().toString());
		screen.findViewById(R.id.send_location).performClick();
		// A successful send finishes the screen with the review toast.
		Device.settleUntil(screen::isFinishing, 10);
		assertEquals("提交成功，我们会尽快审核", ShadowToast.getTextOfLatestToast());
	}

	/** Picks the city of that name in the city picker's province group, as a tap on its row does. */
	private static void pickCity(ProSelectActivity picker, String province) {
		// Walks the groups until one's NAME equals the province, then expands it and clicks its
		// first child, the way a tap on that row does.
		ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.citylist);
		ExpandableListAdapter groups = list.getExpandableListAdapter();
		int group = 0;
		while (!province.equals(((Map) groups.getGroup(group)).get("NAME"))) {
			group++;
		}
		list.expandGroup(group);
		// The packed child position is turned into a flat list position, since performItemClick
		// expects the flat one.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, 0)), 0);
	}

	@Test
	public void newMerchantNeedsItsNameAndIsAddedWithPickedClassDaysPlaceAndCity() throws Exception {
		AddMerchantActivity add = Robolectric.buildActivity(AddMerchantActivity.class).setup().get();
		// Submitting before a name is given only shows the toast.
		add.findViewById(R.id.add_merchant_addr).performClick();
		assertEquals("请输入商户名称", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.add_merchant_name)).setText("小李面馆");

		add.findViewById(R.id.add_merchant_classification).performClick();
		ClassificationSelectorActivity classes = Device.next(add, ClassificationSelectorActivity.class);
		((ListView) classes.findViewById(R.id.datelist)).performItemClick(null, 0, 0);
		Device.answer(add, classes);
		assertEquals("餐饮美食", Device.text(add, R.id.add_merchant_classification));

		add.findViewById(R.id.add_merchant_data).performClick();
		WeekSelectorActivity days = Device.next(add, WeekSelectorActivity.class);
		((ListView) days.findViewById(R.id.datelist)).performItemClick(null, 5, 5);
		days.findViewById(R.id.add_merchant_addr).performClick();
		Device.answer(add, days);
		assertEquals("周一,周二,周三,周四,周五,周六", Device.text(add, R.id.add_merchant_data));

		// A location is needed before the map screen opens, so it can centre on it.
		Device.locate();
		add.findViewById(R.id.start_map_ib).performClick();
		MapCorrectionActivity map = Device.next(add, MapCorrectionActivity.class);
		TextView address = (TextView) map.findViewById(R.id.address_geocoder);
		Device.settleUntil(() -> address.getText().length() > 0, 10);
		GeoPoint centre = ((MapView) map.findViewById(R.id.lt_station_content_map_mapView)).getMapCenter();
		// The centre must be within 1 unit of TIANHE. The result's degrees are the same point
		// divided by 100000: 2313250 gives 23.1325, and 11332700 gives 113.327.
		assertEquals(2313250, centre.getLatitudeE5(), 1);
		assertEquals(11332700, centre.getLongitudeE5(), 1);
		map.findViewById(R.id.send_location).performClick();
		assertEquals(23.1325, shadowOf(map).getResultIntent().getDoubleExtra("latitude", 0), 1e-4);
		assertEquals(113.327, shadowOf(map).getResultIntent().getDoubleExtra("longitude", 0), 1e-4);
		Device.answer(add, map);
		// The map's geocoded address must be copied into the merchant's address, and its city into
		// the city field.
		assertEquals(address.getText().toString(), Device.text(add, R.id.add_merchant_add));
		assertEquals("广州市", Device.text(add, R.id.add_merchant_provinces_name));

		add.findViewById(R.id.add_merchant_provinces_name).performClick();
		ProSelectActivity cities = Device.next(add, ProSelectActivity.class);
		// Picking the first city of 广东省 must leave 广州市 in place.
		pickCity(cities, "广东省");
		Device.answer(add, cities);
		assertEquals("广州市", Device.text(add, R.id.add_merchant_provinces_name));

		// With every field set, submitting finishes the screen with the review toast.
		add.findViewById(R.id.add_merchant_addr).performClick();
		Device.settleUntil(add::isFinishing, 10);
		assertEquals("提交成功，我们会尽快审核", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void merchantsOwnDaysAreKeptThroughTheDaysPicker() throws Exception {
		// The merchant already has 周二,周四 as its days.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMerchantActivity.class)
				.putExtra("type", "信息纠错").putExtra("name", "粤香楼(天河店)").putExtra("sellerType", "餐饮美食")
				.putExtra("address", "广州市天河区天河路385号").putExtra("phone", "").putExtra("date", "周二,周四").putExtra("time", "");
		AddMerchantActivity add = Robolectric.buildActivity(AddMerchantActivity.class, intent).setup().get();
		add.findViewById(R.id.add_merchant_data).performClick();
		WeekSelectorActivity days = Device.next(add, WeekSelectorActivity.class);
		// Confirming the picker without touching any row must keep those days.
		days.findViewById(R.id.add_merchant_addr).performClick();
		Device.answer(add, days);
		assertEquals("周二,周四", Device.text(add, R.id.add_merchant_data));
	}

	@Test
	public void otherErrorOfTheMerchantNeedsItsTextAndIsSent() throws Exception {
		mapProgramAt("DC1001", "粤香楼(天河店)", "广州市天河区天河路385号", 2313650, 11332460);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherCorrectionActivity.class)
				.putExtra("type", "其他错误").putExtra("name", "粤香楼(天河店)");
		OtherCorrectionActivity screen = Robolectric.buildActivity(OtherCorrectionActivity.class, intent).setup().get();
		// An empty report only shows the toast. With text and mail filled in, sending finishes the
		// screen.
		screen.findViewById(R.id.menu_submit).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.menu_suggestion)).setText("周一不营业");
		((EditText) screen.findViewById(R.id.email)).setText("li@mail.example");
		screen.findViewById(R.id.menu_submit).performClick();
		Device.settleUntil(screen::isFinishing, 10);
		assertEquals("提交成功，我们会尽快审核", ShadowToast.getTextOfLatestToast());
	}
}
