/*
 * Checks what passes between the app and the rest of the device. The web page screen dials tel:
 * links and loads other links itself. The update is downloaded and handed to the package
 * installer. A share answer arriving as an intent is shown and closes its screen. Clicking a push
 * notification opens its coupon. A new settings screen is built after Device.start before each
 * test, and results are read from Robolectric shadows: the next started activity, the last loaded
 * URL and the latest toast.
 */
package com.welnelio.elocal;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;

import com.welnelio.elocal.receiver.MyPushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What comes in from or goes out to the rest of the device: web pages, the update, the Weibo answer, push notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.DeviceGeocoder.class)
public class OutsideTest {
	/**
	 * Rebuilt before each test; every test except the push one starts its flow by clicking on it.
	 */
	private SettingsActivity settings;

	@Before
	public void start() throws Exception {
		Device.start();
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@Test
	public void webPageDialsTelLinksAndFollowsOthers() {
		settings.findViewById(R.id.setting_cooperate).performClick();
		WebViewActivity page = Device.next(settings, WebViewActivity.class);
		assertEquals("商户合作", ((com.welnelio.elocal.view.TitleControl) page.findViewById(R.id.tc)).getTitle());
		WebView web = (WebView) page.findViewById(R.id.wv);
		// A tel: link is taken over (true) and turned into a dial intent instead of being loaded,
		// so the next started activity carries the same number.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008118114"));
		Intent call = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:4008118114", call.getDataString());
		// A plain http link is also taken over but loaded into the same WebView, so it shows up as
		// the last loaded URL rather than as a new activity.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.shop-portal.example/join.jsp"));
		assertEquals("http://www.shop-portal.example/join.jsp", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void updateIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
		// Free-space figures are registered for the data directory first, so StatFs has figures to
		// report while the update is downloaded.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
		settings.findViewById(R.id.setting_version).performClick();
		Device.confirm("亲，更新内容如下：");
		UpgradeActivity upgrade = Device.next(settings, UpgradeActivity.class);
		// The install button is enabled only once the download has finished, which the progress
		// text then reports as 100%.
		Device.settleUntil(() -> upgrade.findViewById(R.id.setupBtn).isEnabled(), 10);
		assertEquals("已完成：100%", Device.text(upgrade, R.id.upgrade_sd));
		upgrade.findViewById(R.id.setupBtn).performClick();
		Intent install = shadowOf(upgrade).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer intent must point at the downloaded file, which must exist and be
		// non-empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void weiboAnswerIsShownAndTheScreenCloses() throws Exception {
		settings.findViewById(R.id.setting_share).performClick();
		ListView channels = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.lv);
		// Row 5 of the share popup's channel list is the one whose answer is sent below.
		channels.performItemClick(null, 5, 0);

		// The answer carries error code 0. Resolving it through the package manager checks that
		// the manifest routes this action to WeiboResponseActivity before the activity is built
		// with it.
		Intent answer = new Intent("com.sina.weibo.sdk.action.SHARE_ANSWER").addCategory(Intent.CATEGORY_DEFAULT)
				.setPackage(settings.getPackageName()).putExtra("weibo_error_code", 0);
		String receiver = settings.getPackageManager().resolveActivity(answer, 0).activityInfo.name;
		assertEquals(WeiboResponseActivity.class.getName(), receiver);
		WeiboResponseActivity response = Robolectric.buildActivity(WeiboResponseActivity.class,
				answer.setClassName(settings, receiver)).setup().get();
		// Error code 0 leads to the success toast, and the screen finishes itself after showing
		// it.
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(response.isFinishing());
	}

	@Test
	public void pushNotificationClickOpensItsCoupon() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The custom content is a JSON object whose RES_COU key names the coupon. The click
		// arrives on the application context, and the coupon's title is filled in asynchronously.
		new MyPushMessageReceiver().onNotificationClicked(app, "优惠", "购物满300送50", "{\"RES_COU\":\"C3005\"}");
		CouponActivity coupon = Device.next(app, CouponActivity.class);
		Device.settleUntil(() -> Device.text(coupon, R.id.tvTitle).equals("购物满300送50"), 10);
		assertEquals("购物满300送50", Device.text(coupon, R.id.tvTitle));
	}
}
