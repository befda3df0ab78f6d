/*
 * Opens the home screen twice against the backend. The first run starts with a saved account and
 * checks location, the nearby and guess grids, the category prefetch, the login and the update
 * dialog, then moves the radius bar. The second run has no saved account and must log in from the
 * SIM card's subscriber id. Device.start comes first in both, and settleUntil waits for work that
 * the screen does off the main thread.
 */
package com.welnelio.elocal;

import android.app.Dialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welnelio.elocal.model.GuessItem;
import com.welnelio.elocal.model.NearbyItem;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.util.LoginUtil;
import com.welnelio.elocal.view.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.DeviceGeocoder.class)
public class MainActivityTest {

	@Test
	public void homeScreenLocatesLogsInAndFillsFromTheBackend() throws Exception {
		Device.start();
		// The account is saved before the screen is built, so its start-up login uses it.
		LoginUtil.setLoginParams(RuntimeEnvironment.getApplication(), "13800000000", "123456");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The location comes after the screen exists, so the screen's own locating receives it.
		Device.locate();
		GridView guess = (GridView) activity.findViewById(R.id.ViewBlockGuess).findViewById(R.id.GridBlock);
		// One wait covers four separate background results: the guess grid, the category info, the
		// login and a dialog.
		Device.settleUntil(() -> guess.getAdapter() != null && guess.getAdapter().getCount() > 0 && CommTools.sAllTypeInfo != null
				&& LoginUtil.getUserInfo(activity) != null && ShadowDialog.getLatestDialog() != null, 20);

		TextView location = (TextView) activity.findViewById(R.id.ViewBottom).findViewById(R.id.TvLocation);
		assertTrue(location.getText().toString().contains("广州市天河区"));
		GridView nearby = (GridView) activity.findViewById(R.id.GvNearby);
		// five categories and "更多", all on the grid's two rows
		assertEquals(6, nearby.getAdapter().getCount());
		assertEquals("更多", ((NearbyItem) nearby.getAdapter().getItem(5)).featName);
		// A last visible position of 5 means all six items fit without scrolling.
		assertEquals(5, nearby.getLastVisiblePosition());
		// The merchant count within the first radius, compared after the radius shrinks.
		int within2km = merchants(nearby);
		assertTrue(((GuessItem) guess.getAdapter().getItem(0)).biz_address.startsWith("广州市"));

		// the category prefetch, the saved account's login and the optional update's dialog
		assertEquals(6, CommTools.sAllTypeInfo.typeMap.size());
		assertEquals("U1001", LoginUtil.getUserInfo(activity).muid);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(update instanceof CustomDialog && update.isShowing());

		// the radius bar snaps to 0.5 km and reloads the blocks
		SeekBar seek = (SeekBar) activity.findViewById(R.id.seek);
		// The listener reacts only when tracking stops, so the test calls it by hand after setting
		// the progress. A smaller radius must lower the merchant count.
		seek.setProgress(5);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		Device.settleUntil(() -> merchants(nearby) < within2km, 20);
		assertTrue(merchants(nearby) < within2km);

		// 25 snaps to the nearer 1 km step, not up to 2 km
		seek.setProgress(25);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		// After snapping, progress reads 20, and the matching marker view is shown.
		assertEquals(20, seek.getProgress());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView1000).getVisibility());
		// the reload it starts ends within this test
		Device.settleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20);
	}

	@Test
	public void withoutSavedAccountTheSimCardLogsIn() throws Exception {
		Device.start();
		// Clearing the saved user makes the screen take the SIM subscriber id path to log in.
		LoginUtil.setUserInfo(RuntimeEnvironment.getApplication(), null);
		TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSubscriberId("460001234567890");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.settleUntil(() -> LoginUtil.getUserInfo(activity) != null, 20);
		assertEquals("U1001", LoginUtil.getUserInfo(activity).muid);
	}

	/**
	 * Sums featNums over every item but the last, which is the "更多" entry with no count. A
	 * non-numeric count throws NumberFormatException.
	 */
	private static int merchants(GridView nearby) {
		int count = 0;
		for (int i = 0; i < nearby.getAdapter().getCount() - 1; i++) {
			count += Integer.parseInt(((NearbyItem) nearby.getAdapter().getItem(i)).featNums);
		}
		return count;
	}
}
