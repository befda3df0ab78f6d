/*
 * Tests the favourites and coupons lists of SnsMainActivity and the SnsSelectActivity picker,
 * which read the sns.db tables through FavoriteDao and SnsSqlHelper. Before each test, user U1001
 * is stored as logged in and two Guangzhou favourites are inserted. The static tabType chooses
 * which list a newly built SnsMainActivity shows, so it is set before each build.
 */
package com.veltebex.lthandmap.sns;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.veltebex.lthandmap.login.session.LoginSession;
import com.welnelio.elocal.Device;
import com.welnelio.elocal.R;
import com.welnelio.elocal.VeltebexGlobalApplication;
import com.welnelio.elocal.model.UserInfo;
import com.welnelio.elocal.util.LoginUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The favourites screens on sns.db and the favourite sync of the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SnsScreensTest {
	private VeltebexGlobalApplication app;
	/**
	 * Opened on the application context, so it works on the same database the screens read.
	 */
	private FavoriteDao dao;

	@Before
	public void start() throws Exception {
		Device.start();
		app = (VeltebexGlobalApplication) RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo();
		user.muid = "U1001";
		user.phone = "13800000000";
		LoginUtil.setUserInfo(app, user);
		LoginSession.init(app);
		dao = new FavoriteDao(app);
		dao.insert(place("G001", "天河城"));
		dao.insert(place("G002", "正佳广场"));
	}

	private static FavoriteItem place(String id, String name) {
		// Both favourites share address, city, operation and point; only the id and name differ.
		FavoriteItem item = new FavoriteItem();
		item.setId(id);
		item.setName(name);
		item.setAddress("天河路");
		item.setCity("广州");
		item.setOperation("add");
		item.setLat(2313730);
		item.setLng(11332650);
		return item;
	}

	/**
	 * The list carries a header or footer, so its adapter is a HeaderViewListAdapter; the
	 * SnsListAdapter that holds the rows and check states is the wrapped one.
	 */
	private static SnsListAdapter adapter(SnsMainActivity sns) {
		return (SnsListAdapter) ((HeaderViewListAdapter) ((ListView) sns.findViewById(R.id.listView_POICollection))
				.getAdapter()).getWrappedAdapter();
	}

	/**
	 * Clears earlier toasts, presses sync and returns the text of the first toast that appears.
	 */
	private static String sync(SnsMainActivity sns) throws InterruptedException {
		ShadowToast.reset();
		sns.findViewById(R.id.sns_menu_btn_sync).performClick();
		Device.settleUntil(() -> ShadowToast.getLatestToast() != null, 10);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void listsDeletesSyncsAndClearsFavourites() throws Exception {
		SnsMainActivity.tabType = 0;
		SnsMainActivity sns = Robolectric.buildActivity(SnsMainActivity.class).setup().get();
		// Both favourites from start are listed, and the first sync reports success.
		assertEquals(2, adapter(sns).getCount());
		assertEquals(sns.getString(R.string.sns_msg_syn_ok), sync(sns));

		// Delete enters selection mode. Checking row 0 and confirming removes one favourite
		// locally before the second sync.
		sns.findViewById(R.id.sns_menu_btn_delete).performClick();
		adapter(sns).getCheckedStates().set(0, true);
		sns.findViewById(R.id.sns_menu_btn_delete_1).performClick();
		assertEquals(1, dao.queryAll().size());
		assertEquals(sns.getString(R.string.sns_msg_syn_ok), sync(sns));
		// what the server kept: the local table emptied and synced again
		new SnsSqlHelper(app).getWritableDatabase().delete("favorite", null, null);
		// Syncing an emptied table fetches the server's copy: syncResult is 0 and only the
		// favourite that was not deleted comes back.
		dao.sync();
		assertEquals(0, dao.syncResult);
		assertEquals("正佳广场", dao.queryAll().get(0).getName());

		// Clean asks in a dialog; after it is confirmed and the looper is idled, the table is
		// empty.
		sns.findViewById(R.id.sns_menu_btn_clean).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dao.queryAll().isEmpty());
	}

	@Test
	public void listsCouponsAndPicksAPlace() {
		// The coupon row is written straight into the coupon table with SQL, bypassing
		// FavoriteDao.
		new SnsSqlHelper(app).getWritableDatabase().execSQL(
				"INSERT INTO coupon (id, name, address, city, lat, lng, type) VALUES (?, ?, ?, ?, ?, ?, ?)",
				new Object[] { "C1", "早茶八折", "天河路385号", "广州", 2313650, 11332460, "MAP" });
		SnsMainActivity.tabType = 1;
		SnsMainActivity coupons = Robolectric.buildActivity(SnsMainActivity.class).setup().get();
		assertEquals(1, adapter(coupons).getCount());
		assertTrue(new SnsDataManager(app).getCoupon("C1").getType().equals("MAP"));

		SnsMainActivity.tabType = 0;
		SnsMainActivity sns = Robolectric.buildActivity(SnsMainActivity.class).setup().get();
		// Picking a favourite row finishes the screen with code 50 and leaves one entry in the
		// application's result list.
		shadowOf((ListView) sns.findViewById(R.id.listView_POICollection)).performItemClick(1);
		assertEquals(50, shadowOf(sns).getResultCode());
		assertEquals(1, app.getResultList().size());

		SnsSelectActivity select = Robolectric.buildActivity(SnsSelectActivity.class).setup().get();
		shadowOf((ListView) select.findViewById(R.id.listView_POICollection)).performItemClick(0);
		// The picker returns code 1988 with a serializable list of maps, the first holding the
		// name of the first favourite inserted.
		assertEquals(1988, shadowOf(select).getResultCode());
		List picked = (List) shadowOf(select).getResultIntent().getSerializableExtra("remoteDataCollectResult");
		assertEquals("天河城", ((Map) picked.get(0)).get("name"));
	}
}
