/*
 * Drives the settings hub under Robolectric through the account flows: avatar upload and logout,
 * login, registration, password change, the four user lists and feedback. Every test starts from
 * Device.start, which resets the backend data and clears the stored user, so tests that need a
 * logged-in user call Device.login first. Screens are reached in one pattern: click, Device.next
 * builds the activity the click started, then Device.settleUntil or Device.confirm waits for the
 * background answer. A finished screen's result reaches its opener only through Device.answer.
 */
package com.welnelio.elocal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;

import com.welnelio.elocal.http.LoginAccessor;
import com.welnelio.elocal.util.LoginUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings hub and the account screens it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.DeviceGeocoder.class)
public class AccountTest {

	@Before
	public void start() throws Exception {
		// Runs before each test, so login state and backend data from an earlier test never leak
		// into the next.
		Device.start();
	}

	private static SettingsActivity settings() {
		// setup() runs create, start and resume, so the screen's initial views are filled before
		// the test reads them.
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/**
	 * The id must name an EditText on that screen, or the cast throws ClassCastException.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void settingsUploadsTheAvatarAndLogsOut() throws Exception {
		// Logging in before the home screen opens is what makes settings show the seed phone as
		// its name.
		Device.login();
		MainActivity home = Device.home();
		home.findViewById(R.id.ImgSettings).performClick();
		SettingsActivity settings = Device.next(home, SettingsActivity.class);
		assertEquals("13800000000", Device.text(settings, R.id.setting_name));

		settings.findViewById(R.id.setting_image).performClick();
		// Item 1 of the picture dialog leads to a camera request; the test answers it with a
		// 320x240 bitmap under the "data" extra, the way a camera returns a thumbnail.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(settings).getNextStartedActivityForResult().intent;
		shadowOf(settings).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
		Device.confirm("照片修改成功!");
		// A 200 for user U1001's picture URL shows the upload reached the backend, not only the
		// screen.
		HttpURLConnection avatar = (HttpURLConnection) new URL(LoginAccessor.getUserPicUrl("U1001")).openConnection();
		assertEquals(200, avatar.getResponseCode());

		settings.findViewById(R.id.SettingBtn2).performClick();
		// Logout needs the dialog's OK; only after it is login cleared and the first button
		// relabelled for logging in.
		Device.confirm("确认要注销吗？");
		assertFalse(LoginUtil.isLogin(settings));
		assertEquals("登录", Device.text(settings, R.id.SettingBtn1));
	}

	@Test
	public void loginRefusesAWrongPasswordThenReturnsLoggedIn() throws Exception {
		SettingsActivity settings = settings();
		settings.findViewById(R.id.SettingBtn1).performClick();
		LoginActivity login = Device.next(settings, LoginActivity.class);
		type(login, R.id.EtPhone, "13800000000");
		type(login, R.id.EtPassword, "654321");
		login.findViewById(R.id.BtnSubmit).performClick();
		// The refused login must leave the screen open so the user can retry with the same phone.
		Device.settleUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10);
		assertFalse(login.isFinishing());
		type(login, R.id.EtPassword, "123456");
		login.findViewById(R.id.BtnSubmit).performClick();
		// 123456 is the seed user's password (as in Device.login); the screen finishes itself, and
		// answer then lets settings refresh its name and first button.
		Device.settleUntil(login::isFinishing, 10);
		Device.answer(settings, login);
		assertEquals("13800000000", Device.text(settings, R.id.setting_name));
		assertEquals("修改密码", Device.text(settings, R.id.SettingBtn1));
	}

	@Test
	public void registerRefusesARegisteredPhoneThenRegistersANewOne() throws Exception {
		SettingsActivity settings = settings();
		// While logged out this button opens registration; while logged in the same button logs
		// out.
		settings.findViewById(R.id.SettingBtn2).performClick();
		RegisterActivity register = Device.next(settings, RegisterActivity.class);
		type(register, R.id.EtPhone, "13800000000");
		register.findViewById(R.id.BtnSmsCode).performClick();
		// Asking an SMS code for the already registered seed phone is refused before any code is
		// sent.
		Device.confirm("该手机号码已被注册。");

		type(register, R.id.EtPhone, "13700000000");
		register.findViewById(R.id.BtnSmsCode).performClick();
		Device.confirm("验证码已发送");
		// The backend accepts 123456 as the SMS code once a code was requested for this phone.
		type(register, R.id.EtSmsCode, "123456");
		type(register, R.id.EtPassword, "777777");
		type(register, R.id.EtPasswordConfirm, "777777");
		register.findViewById(R.id.BtnSubmit).performClick();
		Device.confirm("注册成功");
		assertTrue(register.isFinishing());
		Device.answer(settings, register);
		// Settings shows the new phone after registering, so a successful registration also leaves
		// that user logged in.
		assertEquals("13700000000", Device.text(settings, R.id.setting_name));
	}

	@Test
	public void passwordChangeRefusesAWrongOldPassword() throws Exception {
		Device.login();
		SettingsActivity settings = settings();
		settings.findViewById(R.id.SettingBtn1).performClick();
		PasswordEditActivity edit = Device.next(settings, PasswordEditActivity.class);
		type(edit, R.id.EtPassword, "000000");
		type(edit, R.id.EtPasswordNew, "888888");
		type(edit, R.id.EtPasswordConfirm, "888888");
		edit.findViewById(R.id.BtnSubmit).performClick();
		// A wrong old password is only reported by toast; the screen stays open for the second
		// try.
		Device.settleUntil(() -> "旧密码错误，请重新填写".equals(ShadowToast.getTextOfLatestToast()), 10);
		assertEquals("旧密码错误，请重新填写", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.EtPassword, "123456");
		edit.findViewById(R.id.BtnSubmit).performClick();
		Device.confirm("密码修改成功!");
		assertTrue(edit.isFinishing());
		// Logging in with the new password proves the change reached the backend.
		assertEquals("00", LoginAccessor.login(edit, "13800000000", "888888").result);
	}

	@Test
	public void theFourUserListsShowTheUsersData() throws Exception {
		Device.login();
		SettingsActivity settings = settings();
		Activity points = list(settings, R.id.setting_score, UserIntegralActivity.class);
		assertEquals(2, rows(points));
		// The totals arrive apart from the list rows, so they need their own wait: 30 in all, 15
		// usable.
		Device.settleUntil(() -> Device.text(points, R.id.TvTotleIntegral).equals("30"), 10);
		assertEquals("15", Device.text(points, R.id.TvCanUseIntegral));
		assertEquals(2, rows(list(settings, R.id.setting_follow, UserFavoriteActivity.class)));
		assertEquals(2, rows(list(settings, R.id.setting_comment, UserCommentActivity.class)));
		assertEquals(1, rows(list(settings, R.id.setting_ugc, UgcListActivity.class)));
	}

	/** Opens the list of the settings entry once its first page is in. */
	private static Activity list(SettingsActivity settings, int entry, Class<? extends Activity> type) throws Exception {
		// The wait ends as soon as an adapter is set, i.e. once the first page is in; if none is
		// set within 10 seconds, rows then throws NullPointerException.
		settings.findViewById(entry).performClick();
		Activity list = Device.next(settings, type);
		Device.settleUntil(() -> ((ListView) list.findViewById(R.id.lv)).getAdapter() != null, 10);
		return list;
	}

	private static int rows(Activity list) {
		// Counts every item the list's adapter holds, not only the rows on screen.
		return ((ListView) list.findViewById(R.id.lv)).getAdapter().getCount();
	}

	@Test
	public void feedbackRefusesEmptyContent() throws Exception {
		SettingsActivity settings = settings();
		settings.findViewById(R.id.setting_feedback).performClick();
		FeedbackActivity feedback = Device.next(settings, FeedbackActivity.class);
		feedback.findViewById(R.id.BtnSubmit).performClick();
		// The toast is checked without settling, so the refusal of empty content happens on the
		// click itself, before any request.
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.EditContent, "希望增加更多商户");
		type(feedback, R.id.EditPhoneEmail, "user@example.com");
		feedback.findViewById(R.id.BtnSubmit).performClick();
		Device.confirm("谢谢您的反馈，我们会尽快处理！");
		// Only a successful submit finishes the screen.
		assertTrue(feedback.isFinishing());
	}
}
