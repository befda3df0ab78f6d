/*
 * Checks the menu screens with taps and clicks. The about screen shows the offered version, the
 * statement dialog and a mail link. The suggestion screen refuses empty text and finishes once its
 * text is sent. Settings saves the night navigation switch, returns to day on leaving, records the
 * dialog choice and deletes the map tile cache after confirmation. Device.start runs before each
 * test, and Device.next and Device.settleUntil follow screens and background work.
 */
package com.welnelio.elocal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veltebex.lingtumap.constants.Constant;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older program's menu screens: about, suggestion, settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.DeviceGeocoder.class)
public class MenuTest {

	@Before
	public void start() throws Exception {
		Device.start();
	}

	/** A tap in the middle of the view. */
	private static void tap(View view) {
		// Sends a down and an up at the view's centre 50 ms apart, for views that react to touch
		// events rather than to performClick.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
	}

	@Test
	public void aboutScreenOffersTheNewVersionShowsTheStatementAndMailsTheService() throws Exception {
		// The newversion extra must appear in the update button's text.
		Menu_about_new about = Robolectric.buildActivity(Menu_about_new.class, new Intent().putExtra("newversion", "3.3.0"))
				.setup().get();
		assertEquals("升级到新版本：3.3.0", ((Button) about.findViewById(R.id.lt_menu_about_checkupdate)).getText().toString());

		about.findViewById(R.id.lt_menu_about_statement).performClick();
		AlertDialog statement = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(about.getString(R.string.statement), shadowOf(statement).getMessage().toString());
		statement.dismiss();

		// The mail link is the second child of the last row in the list that holds the statement
		// link.
		ViewGroup links = (ViewGroup) about.findViewById(R.id.lt_menu_about_statement).getParent();
		ViewGroup mailRow = (ViewGroup) links.getChildAt(links.getChildCount() - 1);
		TextView mail = (TextView) mailRow.getChildAt(1);
		tap(mail);
		// Tapping it must start an ACTION_VIEW intent with a mailto address.
		Intent started = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("mailto:feedback@service.example", started.getDataString());
	}

	@Test
	public void suggestionNeedsItsTextAndIsSentToTheFeedback() throws Exception {
		Menu_about_new about = Robolectric.buildActivity(Menu_about_new.class).setup().get();
		about.findViewById(R.id.lt_menu_about_suggest).performClick();
		Menu_suggestion suggestion = Device.next(about, Menu_suggestion.class);
		// An empty submit only shows the toast and keeps the screen open.
		suggestion.findViewById(R.id.menu_submit).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		((EditText) suggestion.findViewById(R.id.menu_suggestion)).setText("公交线路查询很好用");
		((EditText) suggestion.findViewById(R.id.email)).setText("li@mail.example");
		suggestion.findViewById(R.id.menu_submit).performClick();
		// With text filled in, sending finishes the screen and thanks the user.
		Device.settleUntil(suggestion::isFinishing, 10);
		assertTrue(suggestion.isFinishing());
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nightNavigationIsSavedDayComesBackOnLeavingAndTheMapCacheIsCleared() throws Exception {
		VeltebexGlobalApplication app = (VeltebexGlobalApplication) RuntimeEnvironment.getApplication();
		// A tile file is placed in the cache directory before settings opens, so the clear below
		// has something to delete.
		File tile = new File(Constant.DEVICEPATH + "lingtumap/cache", "_12_3_4.png");
		tile.getParentFile().mkdirs();
		assertTrue(tile.createNewFile());
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		SharedPreferences saved = app.getSharedPreferences("savegeopoint", 0);

		// The first tap turns night navigation on both in the savegeopoint preferences and in the
		// application. The second tap turns it off.
		tap(settings.findViewById(R.id.slipswitch));
		assertTrue(saved.getBoolean("NavFlag", false) && app.isNavigationFlag());
		tap(settings.findViewById(R.id.slipswitch));
		assertFalse(saved.getBoolean("NavFlag", true));
		// Leaving by the back key must set the application back to day with navigation off.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("isDay", app.getFourthStateText());
		assertFalse(app.isNavigationFlag());

		settings.findViewById(R.id.setting_show_dialog_cb).performClick();
		assertFalse(saved.getBoolean("ShowDialog", true));

		settings.findViewById(R.id.clearcash).performClick();
		// Deletion happens only after the confirm dialog's positive button, and idling lets it run
		// before the file and toast are checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(tile.exists());
		assertEquals("地图缓存已清除", ShadowToast.getTextOfLatestToast());
	}
}
