/*
 * Covers the older push path. A broadcast carrying a page becomes a notification, whose saved
 * intent opens BrowserActivity on that page, and the browser's launch is counted by the server.
 * launches() sends a launch request through RequestSender and reads the count from the first
 * reply, delivered to a Handler on the main looper. The test compares that count with the number
 * of requests it has made itself, which shows whether the browser's launch was counted. Backing
 * out of the browser must then start LoadingActivity.
 */
package com.welnelio.elocal.pushservice;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.renvelin.lbswm.api.ApiRequest;
import com.renvelin.lbswm.api.RequestSender;
import com.welnelio.elocal.BrowserActivity;
import com.welnelio.elocal.Device;
import com.welnelio.elocal.LoadingActivity;
import com.welnelio.elocal.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older push: a pushed page becomes a notification that opens the browser, which reports the launch. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Before
	public void start() throws Exception {
		Device.start();
	}

	/** The launches the server has counted, this request included. */
	private static int launches(Context app) throws InterruptedException {
		// Replies land through a Handler on the main looper. The method waits until one has come
		// and reads the count from the first.
		List<Bundle> replies = new ArrayList<>();
		RequestSender.send(app, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(msg.getData());
			}
		}, 31, ApiRequest.buildLaunchParams(app));
		Device.settleUntil(() -> !replies.isEmpty(), 10);
		return ApiRequest.getData(replies.get(0)).getInt("int_launch_count");
	}

	@Test
	public void pushedPageIsNotifiedAndOpensTheBrowserWhichReportsItsLaunch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// a second message before the first is opened: the notification shows and opens the second
		for (int id = 6; id <= 7; id++) {
			// Messages 6 and 7 differ in url and title. The looper is idled after each, so they
			// are handled in order and notification 1 ends up showing the second.
			app.sendBroadcast(new Intent("com.c.a.MESSAGE").putExtra("type", 100).putExtra("url", "http://lbs.example/news?id=" + id)
					.putExtra("title", id == 7 ? "周末优惠" : "新店开业").putExtra("text", "天河路商户八折"));
			shadowOf(Looper.getMainLooper()).idle();
		}

		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(1);
		assertEquals("周末优惠", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("天河路商户八折", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
		// The browser loads the pushed URL with iab=true appended after its existing query.
		assertEquals("http://lbs.example/news?id=7&iab=true",
				shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());

		// the browser's launch is counted beside these
		int mine = 1;
		// Each call is itself counted. If the browser's launch was counted, the first call returns
		// 2 against mine 1 and the loop ends at once; if not, each call returns exactly mine, and
		// mine climbs to 20.
		while (launches(app) == mine && mine < 20) {
			mine++;
		}
		// Reaching 20 means the count never got ahead of the test's own requests.
		assertTrue(mine < 20);
		browser.onBackPressed();
		// Backing out of the browser starts LoadingActivity.
		assertEquals(LoadingActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
	}
}
