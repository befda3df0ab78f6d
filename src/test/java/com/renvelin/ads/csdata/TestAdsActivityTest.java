/*
 * Drives TestAdsActivity by clicking its buttons and reading its result box, against BackendServer
 * on port 8080. It checks hot POIs, ads, coupons, show submissions, images fetched into the cache,
 * and cache cleaning. Each test starts Device and resets the server, so counts such as 8 coupons
 * and 11 submitted shows begin from a known state. click() empties the result box first, so text
 * left by an earlier click cannot end the wait.
 */
package com.renvelin.ads.csdata;

import android.widget.TextView;

import com.renvelin.ads.data.CouponStore;
import com.welnelio.elocal.Device;
import com.welnelio.elocal.R;
import com.welnelio.elocal.server.AdsRequests;
import com.welnelio.elocal.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The ads test screen against the stand-in: hot POIs, ads, coupons, shows, images and the image cache. */
@RunWith(RobolectricTestRunner.class)
public class TestAdsActivityTest {
	private TestAdsActivity activity;

	@Before
	public void start() throws Exception {
		Device.start();
		BackendServer.start(8080).reset();
		activity = Robolectric.setupActivity(TestAdsActivity.class);
	}

	/**
	 * Empties the result box, clicks, and waits, with 10 as Device.settleUntil's limit, until the
	 * text begins with the expected prefix. It then returns the whole text.
	 */
	private String click(int button, String expected) throws Exception {
		TextView result = (TextView) activity.findViewById(R.id.resultBox);
		result.setText("");
		activity.findViewById(button).performClick();
		Device.settleUntil(() -> result.getText().toString().startsWith(expected), 10);
		return result.getText().toString();
	}

	@Test
	public void adsAndCouponsOfTheAreaComeFromTheStandIn() throws Exception {
		// Loading the coupons also fills CouponStore, which the count check reads.
		String coupons = click(R.id.testCoupon, "array_coupons");
		assertTrue(coupons, coupons.startsWith("array_coupons: 8\n前门老字号点心满百减二十"));
		assertEquals(8, CouponStore.getCoupons().length);
		assertTrue(click(R.id.testAds, "array_ads").startsWith("array_ads: 3\n王府井百货周年庆"));
		assertTrue(click(R.id.testHpoi, "array_hpois").contains("故宫博物院"));

		// Shows are submitted for the 8 coupons and then for the 3 ads, giving 8 + 3 = 11 recorded
		// shows.
		assertEquals("0 已提交 8 条展示", click(R.id.testSubmitCouponShow, "0"));
		assertEquals("0 已提交 3 条展示", click(R.id.testSubmitAdsShow, "0"));
		assertEquals(11, AdsRequests.submittedShows().size());
		// Recorded shows are strings joined by a colon, and only the presence of this one is
		// checked.
		assertTrue(AdsRequests.submittedShows().contains("4:A002"));
	}

	@Test
	public void namedImagesAreFetchedCachedAndCleaned() throws Exception {
		// The result begins with 25 0 and then lists image URLs one per line, ending with the
		// splash and banner images.
		String list = click(R.id.testGetImage, "25 0");
		assertTrue(list, list.endsWith("/ads/image/splash.png\nhttp://api.elocal.example:8080/ads/image/banner.png"));
		// Images are downloaded after the list appears, so the test polls until the cache holds
		// something.
		Device.settleUntil(() -> CacheUtil.getCacheSize(activity) > 0, 10);
		String path = CacheUtil.getCachePath(activity, "http://api.elocal.example:8080/ads/image/splash.png");
		assertTrue(new File(path).isFile());
		assertNotNull(((android.widget.ImageView) activity.findViewById(R.id.imageView1)).getDrawable());

		// Cleaning removes both the file and its cache row, so the later lookup gives null.
		assertEquals("clean cache pass", click(R.id.testcleanCache, "clean"));
		assertFalse(new File(path).exists());
		assertNull(CacheUtil.getCachePath(activity, "http://api.elocal.example:8080/ads/image/splash.png"));
	}

	@Test
	public void pointListsParseAsTheScreensChecksExpect() throws Exception {
		// testOthers writes one line per check, nine in all, and none of them may contain fail.
		String checks = click(R.id.testOthers, "case0");
		assertEquals(9, checks.split("\n").length);
		assertFalse(checks, checks.contains("fail"));
	}
}
