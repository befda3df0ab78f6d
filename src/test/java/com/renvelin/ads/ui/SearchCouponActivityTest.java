/*
 * Runs two flows through the coupon screens. The first asks AdsRequester for the coupons of 北京市
 * and seeds CouponStore with the 8 returned. It then opens SearchCouponActivity with the remaining
 * count, loads the last 2 through the footer, and opens the tenth coupon. The second opens
 * CouponDetailActivity from VeltebexHandmapActivity, downloads the coupon, and toggles it in
 * SnsDataManager.
 */
package com.renvelin.ads.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.renvelin.ads.csdata.AdsRequester;
import com.renvelin.ads.data.CouponStore;
import com.renvelin.lbswm.api.ApiRequest;
import com.veltebex.lthandmap.sns.SnsDataManager;
import com.welnelio.elocal.Device;
import com.welnelio.elocal.R;
import com.welnelio.elocal.VeltebexHandmapActivity;
import com.welnelio.elocal.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The coupons found in a city, a page at a time, and one of them opened, downloaded and kept. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.DeviceGeocoder.class)
public class SearchCouponActivityTest {

	@Test
	public void couponsOfTheCityAreListedPagedAndOpened() throws Exception {
		Device.start();
		Application app = RuntimeEnvironment.getApplication();
		Bundle[] first = new Bundle[1];
		// Most positional arguments are null or 0. Those set are the city, an 8 that matches the 8
		// rows listed below, and a 0. The reply Bundle is captured on the main looper.
		AdsRequester.request(app, null, null, null, 0, null, null, 0, "北京市", null, 8, 0,
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						first[0] = ApiRequest.getData(msg.getData());
					}
				});
		// The request completes asynchronously, so the test waits until the handler has stored the
		// data.
		Device.settleUntil(() -> first[0] != null, 10);
		// CouponStore is seeded before launch, and the adapter then shows these 8 coupons.
		CouponStore.setCoupons(AdsRequester.items(first[0], "array_coupons"));

		SearchCouponActivity activity = Robolectric.buildActivity(SearchCouponActivity.class,
				new Intent(app, SearchCouponActivity.class).putExtra("remainNum", first[0].getInt("int_remain_num"))
						.putExtra("city", "北京市")).setup().get();
		// int_remain_num is 2, so the footer should bring two more rows, for 8 + 2 = 10.
		assertEquals(2, first[0].getInt("int_remain_num"));
		assertEquals(8, activity.adapter.getCount());

		// The test builds FooterClickListener directly and hands it the footer view, as a tap on
		// the footer would.
		new FooterClickListener(activity).onClick(activity.footerView);
		Device.settleUntil(() -> activity.adapter.getCount() == 10, 10);
		assertEquals(10, CouponStore.getCoupons().length);
		// The tenth coupon (index 9) is the last one of the second page, and its id is C014.
		assertEquals("C014", CouponStore.getCoupons()[9].getString("str_id"));

		ListView list = (ListView) activity.findViewById(R.id.search_res_list);
		// Position 9 selects the tenth coupon, whose name must reach the detail Intent as
		// str_name.
		list.performItemClick(list.getChildAt(0), 9, 9);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("望京韩式烤肉九折", detail.getStringExtra("str_name"));
	}

	/** Opened from the map program, whose map the view log reads its zoom from. */
	@Test
	public void aCouponIsShownDownloadedAndKept() throws Exception {
		Device.start();
		Application app = RuntimeEnvironment.getApplication();
		VeltebexHandmapActivity map = Robolectric.buildActivity(VeltebexHandmapActivity.class).setup().get();
		Bundle coupon = new Bundle();
		coupon.putString("str_id", "C001");
		coupon.putString("str_name", "天河城美食节八折券");
		coupon.putString("str_big_img_url", "http://api.elocal.example:8080/ads/image/c001.png");
		coupon.putString("str_latlnt", "2313250,11332700");
		coupon.putString("enum_use_type", "SMS");
		// start only records an Intent on the map activity, so the test builds the detail screen
		// from that Intent.
		CouponDetailActivity.start(map, coupon);
		Intent opened = shadowOf(map).getNextStartedActivity();
		CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, opened).setup().get();

		detail.findViewById(R.id.btn_coupondetail_download_coupons).performClick();
		// The download completes asynchronously and is seen only through its toast, so the test
		// waits for one.
		Device.settleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载成功"));

		View keep = detail.findViewById(R.id.btn_coupondetail_add_to_sns);
		// The keep button toggles. The first tap stores C001 with its SMS use type, so canAdd
		// becomes false. The second tap removes it, so canAdd is true again.
		keep.performClick();
		// A new SnsDataManager on the application context sees what the button stored.
		SnsDataManager kept = new SnsDataManager(app);
		assertFalse(kept.canAdd("C001"));
		assertEquals("SMS", kept.getCoupon("C001").getType());
		keep.performClick();
		assertTrue(kept.canAdd("C001"));
	}
}
