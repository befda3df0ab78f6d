/*
 * Checks that the one Application the manifest declares serves both CTApplication and the older
 * VeltebexGlobalApplication, and that the older program's start-up ran: its text resource,
 * external files directory, device path, device info header, and login and market flags. Last, a
 * RocketView built on an unstarted MainActivity must find its widget root in AppManager's install
 * directory.
 */
package com.welnelio.elocal;

import android.app.Application;
import android.os.Environment;

import com.renvelin.lbswm.appdownloader.AppManager;
import com.renvelin.lbswm.info.DeviceInfo2;
import com.renvelin.market.ui.MarketActivity;
import com.renvelin.rocket.RocketView;
import com.veltebex.lingtumap.constants.Constant;
import com.veltebex.lthandmap.login.session.LoginSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	/** The manifest's one Application is both programs' Application, and the older program's set-up ran. */
	@Test
	public void bothProgramsStartOnTheOneApplication() {
		Application app = RuntimeEnvironment.getApplication();
		// This cast is itself a check: it throws ClassCastException if the Application is not the
		// older program's type.
		VeltebexGlobalApplication older = (VeltebexGlobalApplication) app;
		assertTrue(app instanceof CTApplication);
		assertEquals(app.getString(R.string.main_activity_all_state), older.getAllStateText());
		assertTrue(app.getExternalFilesDir(null).isDirectory());
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/", Constant.DEVICEPATH);
		assertFalse(DeviceInfo2.getDeviceInfoHead().startsWith("null"));
		assertTrue(LoginSession.initialized && MarketActivity.loggedIn);
		// The activity is only built, not set up, which is enough context for the view's
		// constructor.
		RocketView view = new RocketView(Robolectric.buildActivity(MainActivity.class).get());
		assertEquals(AppManager.getAppInstalledDir(app), view.getWidgetRootPath(app));
	}
}
