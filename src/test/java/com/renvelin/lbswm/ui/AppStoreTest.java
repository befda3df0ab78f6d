/*
 * Opens the app store's activities under Robolectric against BackendServer's catalogue on port
 * 8080. It checks the main screen's tabs and list, the details screen with screenshots, and a
 * download run through AppDownloadService. It also checks the upgrade offer for an older installed
 * version, comments with paging, and binding an installed app to a shortcut. open() gives each
 * screen one int extra, such as app_id, and local records are seeded straight into AppInfoContract
 * where a test needs an installed app.
 */
package com.renvelin.lbswm.ui;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renvelin.lbswm.api.ApiRequest;
import com.renvelin.lbswm.api.RequestSender;
import com.renvelin.lbswm.appdownloader.AppDownloadService;
import com.renvelin.lbswm.content.AppContent;
import com.renvelin.lbswm.content.AppInfoContract;
import com.welnelio.elocal.Device;
import com.welnelio.elocal.R;
import com.welnelio.elocal.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app store's screens, started as the store starts them, against the server stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {
	private Application app;

	@Before
	public void start() throws Exception {
		Device.start();
		BackendServer.start(8080).reset();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * setup() carries the screen through create, start, resume and visible, so onCreate reads the
	 * extra at once.
	 */
	private <T extends Activity> T open(Class<T> screen, String key, int value) {
		Intent intent = new Intent(app, screen).putExtra(key, value);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * The list's items are Cursors already moved to the requested position.
	 */
	private static String name(ListView list, int position) {
		Cursor c = (Cursor) list.getAdapter().getItem(position);
		return c.getString(c.getColumnIndex("name"));
	}

	@Test
	public void mainScreenOpensOnItsTabsWithTheCatalogue() throws Exception {
		UiMainActivity activity = Robolectric.buildActivity(UiMainActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.app_man_list);
		// The catalogue arrives from the server asynchronously, and the first tab lists 3 apps
		// once it is in.
		Device.settleUntil(() -> list.getAdapter().getCount() == 3, 10);

		// recommended first, by level; the older version of an app that has a newer one is not offered
		RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.app_man_tabs);
		assertEquals(tabs.getChildAt(0).getId(), tabs.getCheckedRadioButtonId());
		assertEquals("周边美食", name(list, 0));
		assertEquals("公交助手", name(list, 2));
		tabs.check(tabs.getChildAt(1).getId());
		// The second tab lists 4 apps, and by now the screen has written SendStatisticsTime to the
		// LBSWM preferences.
		assertEquals(4, list.getAdapter().getCount());
		assertTrue(activity.getSharedPreferences("LBSWM", Context.MODE_PRIVATE).contains("SendStatisticsTime"));

		// Clicking the first row of the second tab starts AppDetailsActivity with that row's
		// app_id, 102.
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(AppDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(102, details.getIntExtra("app_id", -1));
	}

	@Test
	public void detailsShowTheAppWithScreenshotsAndDownloadItThroughTheService() throws Exception {
		AppDownloadService service = Robolectric.buildService(AppDownloadService.class).create().get();
		// The service's binder is registered under its ComponentName, so the details screen's
		// bindService receives this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppDownloadService.class),
				service.onBind(null));
		AppDetailsActivity activity = open(AppDetailsActivity.class, "app_id", 102);
		// The details, the gallery and the third screenshot (index 2) arrive separately, so the
		// test waits for all three.
		Device.settleUntil(() -> activity.scrollView.getVisibility() == View.VISIBLE && activity.galleryAdapter.getCount() > 0
				&& activity.galleryAdapter.getItem(2) != null, 10);
		assertEquals("周边美食", activity.nameView.getText().toString());
		assertEquals("1.2", activity.versionView.getText().toString());
		assertEquals(3, activity.galleryAdapter.getCount());
		assertEquals(View.VISIBLE, activity.downloadButton.getVisibility());

		activity.downloadButton.performClick();
		// The wait ends when getAppState reports 2 for app 102, the same state the other tests
		// seed for an installed app.
		Device.settleUntil(() -> DialogUtils.getAppState(app, 102) == 2, 10);
		Cursor c = AppContent.queryApp(app, 102);
		c.moveToFirst();
		assertTrue(c.getInt(c.getColumnIndex("size")) > 0);
		// A finished download has ds equal to size, both above 0, and the progress bar stands at
		// 100.
		assertEquals(c.getInt(c.getColumnIndex("size")), c.getInt(c.getColumnIndex("ds")));
		c.close();
		assertEquals(100, activity.progressBar.progressView.getProgress());
		assertEquals(View.VISIBLE, activity.removeButton.getVisibility());
		assertEquals(View.GONE, activity.downloadButton.getVisibility());
		// After the download an install Intent is started (ACTION_VIEW on app102.apk with the
		// package-archive MIME type), and one notification is posted.
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("app102.apk"));
		assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void anInstalledAppWithANewerVersionOffersTheUpgrade() throws Exception {
		// Seeds app 101 as version 1.0 with state 2. Because the catalogue holds a newer version,
		// getAppState then reports 3 and the upgrade button is shown.
		ContentValues old = new ContentValues();
		old.put("_id", 101);
		old.put("version", "1.0");
		old.put("state", 2);
		app.getContentResolver().insert(AppInfoContract.CONTENT_URI, old);
		AppDetailsActivity activity = open(AppDetailsActivity.class, "app_id", 101);
		Device.settleUntil(() -> activity.scrollView.getVisibility() == View.VISIBLE, 10);

		assertEquals(3, DialogUtils.getAppState(app, 101));
		assertEquals(View.VISIBLE, activity.upgradeButton.getVisibility());
		// the installed version is shown, the introduction is the newer one's
		assertEquals("1.0", activity.versionView.getText().toString());
		assertTrue(activity.introView.getText().toString().contains("实时到站"));
	}

	@Test
	public void commentsAreListedAndOneIsSubmittedButNotAnEmptyOne() throws Exception {
		AppCommentActivity activity = open(AppCommentActivity.class, "app_id", 102);
		ListView list = (ListView) activity.findViewById(R.id.comment_list);
		// The list carries a footer, so the wait for more than 2 items means the 2 comments have
		// arrived, and each later count subtracts getFooterViewsCount.
		Device.settleUntil(() -> list.getAdapter().getCount() > 2, 10);
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());

		// Text that is only spaces counts as empty: a toast appears and no progress dialog opens,
		// so nothing is sent.
		activity.commentEditText.setText("   ");
		activity.findViewById(R.id.comment_submit_btn).performClick();
		assertEquals(activity.getString(R.string.comment_activity_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.progressDialog.isShowing());

		activity.commentEditText.setText("离线也能看菜单，赞");
		activity.ratingBar.setRating(4);
		activity.findViewById(R.id.comment_submit_btn).performClick();
		// A successful submit puts the new comment at row 0, clears the edit box and shows the
		// success toast.
		Device.settleUntil(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 3, 10);
		assertEquals(activity.getString(R.string.comment_activity_comment_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("", activity.commentEditText.getText().toString());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("离线也能看菜单，赞", ((TextView) newest.findViewById(R.id.comment_item_text)).getText().toString());

		// 26 comments: a page of 25, then "更多" brings the one left, none twice
		List<Message> replies = new ArrayList<>();
		// Replies are counted so the test knows all 23 comments are stored before the screen is
		// reopened.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				replies.add(msg);
			}
		};
		// The 23 extra comments bring the total to 2 + 1 + 23 = 26, one more than the first page
		// of 25.
		for (int i = 0; i < 23; i++) {
			RequestSender.send(app, handler, 6, ApiRequest.buildCommentRequest(app, 102, 5, "第" + i + "条"));
		}
		Device.settleUntil(() -> replies.size() == 23, 20);
		// A new screen loads the first page of 25.
		AppCommentActivity again = open(AppCommentActivity.class, "app_id", 102);
		ListView rows = (ListView) again.findViewById(R.id.comment_list);
		Device.settleUntil(() -> rows.getAdapter().getCount() - rows.getFooterViewsCount() == 25, 10);
		// a second tap before the reply must not load the page again
		again.findViewById(R.id.comment_footer_btn).performClick();
		// This tap comes before the reply. Had it loaded the page a second time, the count would
		// go past 26.
		again.findViewById(R.id.comment_footer_btn).performClick();
		Device.settleUntil(() -> rows.getAdapter().getCount() - rows.getFooterViewsCount() > 25, 10);
		// settle lets any further replies land, so a duplicated page would show up in the count.
		Device.settle();
		assertEquals(26, rows.getAdapter().getCount() - rows.getFooterViewsCount());
	}

	@Test
	public void anInstalledAppIsBoundToTheShortcut() {
		// Seeds app 103 with state 2, so the installed list holds exactly one app.
		ContentValues installed = new ContentValues();
		installed.put("_id", 103);
		installed.put("name", "天气助手");
		installed.put("state", 2);
		app.getContentResolver().insert(AppInfoContract.CONTENT_URI, installed);
		// shortcut_id 1 is what the binding is stored under, as key app_1 in the shortcuts
		// preferences.
		InstalledAppListActivity activity = open(InstalledAppListActivity.class, "shortcut_id", 1);
		assertEquals(1, activity.listView.getAdapter().getCount());
		assertEquals(View.GONE, activity.emptyText.getVisibility());

		// Picking the row with id 103 finishes the screen with RESULT_OK and app_id 103, saves the
		// binding and shows a toast.
		activity.listView.performItemClick(null, 0, 103);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(103, shadowOf(activity).getResultIntent().getIntExtra("app_id", -1));
		assertEquals(103, app.getSharedPreferences("shortcuts", Context.MODE_PRIVATE).getInt("app_1", -1));
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}
}
