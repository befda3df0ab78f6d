/*
 * Robolectric tests of MarketActivity's login gate. With no user info stored, launching shows a
 * login dialog whose negative button finishes the activity before its web view loads anything.
 * With a user stored, the web view loads the market list page from the local backend and a toast
 * reports the item count. Each test first starts the device helper and backend server, prepares
 * the login session and widget root path, and clears the cached list URL.
 */
package com.renvelin.market.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.renvelin.lbswm.appdownloader.AppManager;
import com.renvelin.rocket.RocketView;
import com.veltebex.lthandmap.login.session.LoginSession;
import com.welnelio.elocal.Device;
import com.welnelio.elocal.R;
import com.welnelio.elocal.model.UserInfo;
import com.welnelio.elocal.server.BackendServer;
import com.welnelio.elocal.util.LoginUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The market's activity list, gated on login, from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MarketActivityTest {
	private Context app;

	@Before
	public void start() throws Exception {
		Device.start();
		BackendServer.start(8080).reset();
		app = RuntimeEnvironment.getApplication();
		LoginSession.init(app);
		RocketView.initWidgetRootPath(AppManager.getAppInstalledDir(app));
		// Clearing the cached list URL keeps one test's value from reaching the next.
		MarketCache.setListUrl(null);
	}

	private MarketActivity launch() {
		Intent intent = new Intent(app, MarketActivity.class).putExtra(MarketActivity.extraId, -1);
		return Robolectric.buildActivity(MarketActivity.class, intent).setup().get();
	}

	@Test
	public void beforeLoginTheListIsRefused() {
		MarketActivity activity = launch();
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.market_activity_login_dialog_msg),
				shadowOf(login).getMessage().toString());
		// The dismissal is delivered through the main looper, so the looper is idled before
		// checking that the activity finishes.
		login.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity.webView).getLastLoadedUrl());
	}

	@Test
	public void afterLoginTheActivityListIsShown() throws Exception {
		UserInfo user = new UserInfo();
		user.muid = "U1001";
		// Storing user info with a muid is what lets the launch pass the login gate.
		LoginUtil.setUserInfo(app, user);
		MarketActivity activity = launch();
		Device.settleUntil(() -> shadowOf(activity.webView).getLastLoadedUrl() != null, 10);

		String url = shadowOf(activity.webView).getLastLoadedUrl();
		assertTrue(url.contains("/store/market/list.html"));
		// The count in the toast, 3, is formatted into the same string resource the activity uses.
		assertEquals(activity.getString(R.string.market_activity_total_number, 3), ShadowToast.getTextOfLatestToast());
		// The loaded URL is fetched again directly to check that the served page lists the
		// expected activities.
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page.contains("夏日美食节") && page.contains("外滩观光季"));
		}
	}
}
