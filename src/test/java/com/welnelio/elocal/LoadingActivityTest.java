/*
 * Starts the splash screen and follows it through. It must register in the application's activity
 * list and show a background, and it must leave a filled city database and the opened version in
 * the default preferences. After one second of main-looper time it must start MainActivity,
 * finish, and leave the activity list once destroyed.
 */
package com.welnelio.elocal;

import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.welnelio.elocal.database.CityDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Test
	public void launcherShowsSplashCopiesCityDatabaseAndOpensMain() {
		ActivityController<LoadingActivity> screen = Robolectric.buildActivity(LoadingActivity.class).setup();
		LoadingActivity activity = screen.get();
		CTApplication application = (CTApplication) activity.getApplication();
		assertTrue(application.getActivityList().contains(activity));
		assertNotNull(activity.findViewById(R.id.ViewLoading).getBackground());
		// Type 2 rows with a non-empty FIRST_PY are present only if the city database was copied
		// in; the first column of the first row must be six characters long.
		Cursor cities = CityDBHelper.getInstance(activity).select(null, "TYPE=? AND FIRST_PY<>? ORDER BY FIRST_PY",
				new String[] { "2", "" });
		assertTrue(cities.moveToFirst());
		assertEquals(6, cities.getString(0).length());
		assertEquals("3.2.0", PreferenceManager.getDefaultSharedPreferences(activity).getString("last_open_version", null));

		// The hand-over to MainActivity is posted with a delay, so a second of main-looper time is
		// needed before it shows up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		screen.destroy();
		assertFalse(application.getActivityList().contains(activity));
	}
}
