/*
 * Runs the login, registration, profile, password and discount-card screens against the request
 * server started by Device.start. Each test logs in either through the UI or by storing a UserInfo
 * with LoginUtil. It then presses buttons and waits with Device.settleUntil for a toast, a dialog
 * or the screen finishing. Before each test the session is cleared and the static reload flag of
 * the profile screen is raised, so no test inherits another test's login or loaded profile.
 * Outcomes are read from toast texts, dialog titles, result codes and LoginSession.
 */
package com.veltebex.lthandmap.login.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.veltebex.lthandmap.login.session.LoginSession;
import com.welnelio.elocal.Device;
import com.welnelio.elocal.R;
import com.welnelio.elocal.http.LoginAccessor;
import com.welnelio.elocal.model.PasswordRequest;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screens of the map program against the request-code server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

	@Before
	public void start() throws Exception {
		// The server comes up first; then the session is bound to the application and emptied.
		Device.start();
		LoginSession.init(RuntimeEnvironment.getApplication());
		LoginSession.clear();
		// needsReload is static and outlives a single screen. Raising it makes the next profile
		// screen fetch from the server, and the tests detect that the load has finished when it
		// drops again.
		UserInfoActivity.setNeedsReload(true);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Resets the toast record first so that only a toast raised by the action counts, then polls
	 * for one and returns its text.
	 */
	private static String toastAfter(Runnable action) throws InterruptedException {
		ShadowToast.reset();
		action.run();
		Device.settleUntil(() -> ShadowToast.getLatestToast() != null, 10);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Logs in without the UI by storing a user with a muid and a phone. U1001 is also the code the
	 * registration test expects to be accepted as a promotion code.
	 */
	private static void logIn() {
		UserInfo user = new UserInfo();
		user.muid = "U1001";
		user.phone = "13800000000";
		LoginUtil.setUserInfo(RuntimeEnvironment.getApplication(), user);
	}

	private static void clickPositive() {
		// Idling the main looper runs whatever the click posted before the test checks results.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void logsInAndRefusesAWrongPassword() throws Exception {
		LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		type(login, R.id.login_main_accountId_et, "13800000000");
		type(login, R.id.login_main_password_et, "000000");
		// A wrong password produces an error toast and leaves the session logged out.
		assertEquals("手机号或密码错误", toastAfter(() -> login.findViewById(R.id.login_main_login_btn).performClick()));
		assertFalse(LoginSession.isLoggedIn());

		type(login, R.id.login_main_password_et, "123456");
		login.findViewById(R.id.login_main_login_btn).performClick();
		// With the right password the screen finishes with RESULT_OK, and the session then holds
		// user id U1001.
		Device.settleUntil(login::isFinishing, 10);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("U1001", LoginSession.getUserId());
	}

	@Test
	public void registersWithTheSmsCode() throws Exception {
		LoginMainActivity login = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
		// openRegister starts RegisterActivity for a result, and that intent builds the screen.
		login.openRegister();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
		type(register, R.id.register_accountId_et, "13700000000");
		// Requesting the SMS code must report success before the code field is filled in.
		assertEquals(register.getString(R.string.login_main_get_valid_code_success),
				toastAfter(() -> register.findViewById(R.id.register_get_valid_btn).performClick()));
		type(register, R.id.register_valid_et, "123456");
		type(register, R.id.register_password_et, "777777");
		type(register, R.id.register_repeatpsw_et, "777777");
		// an unknown promotion code is refused, another member's is taken
		type(register, R.id.register_promotion_et, "U9999");
		// The refused code keeps the session logged out; the same form is then sent again with
		// U1001.
		assertEquals("推荐码无效", toastAfter(() -> register.findViewById(R.id.register_register_btn).performClick()));
		assertFalse(LoginSession.isLoggedIn());
		type(register, R.id.register_promotion_et, "U1001");
		register.findViewById(R.id.register_register_btn).performClick();
		Device.settleUntil(register::isFinishing, 10);

		// Registration finishes with code 201, starts the profile screen and leaves the new
		// account logged in.
		assertEquals(201, shadowOf(register).getResultCode());
		assertEquals(UserInfoActivity.class.getName(),
				shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertTrue(LoginSession.isLoggedIn());
		assertEquals("13700000000", LoginSession.getAccount());
	}

	@Test
	public void userInfoShowsAndUpdatesTheProfileAndPhoto() throws Exception {
		logIn();
		UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// The profile loads in the background; needsReload drops once it has arrived.
		Device.settleUntil(() -> !UserInfoActivity.needsReload, 10);
		assertEquals("U1001", ((TextView) info.findViewById(R.id.user_info_user_id_tv)).getText().toString());
		// The expected id and integral are those the server returns for U1001.
		assertEquals("15", ((TextView) info.findViewById(R.id.user_info_user_integral_tv)).getText().toString());

		// The edit button opens the editable fields that are filled in next.
		info.findViewById(R.id.user_info_edit_info_btn).performClick();
		type(info, R.id.user_info_nick_name_et, "小张");
		type(info, R.id.user_info_user_name_et, "张三");
		type(info, R.id.user_info_year_et, "1990");
		type(info, R.id.user_info_month_et, "5");
		type(info, R.id.user_info_day_et, "3");
		// Clicking the logo opens a dialog whose item 0 starts an activity for a result. The test
		// answers that request with this 8 by 8 bitmap in the data extra, as the photo.
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		info.findViewById(R.id.user_info_header_logo_iv).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", photo));
		assertEquals(info.getString(R.string.user_info_save_success),
				toastAfter(() -> info.findViewById(R.id.user_info_save_info_btn).performClick()));
		// Year, month and day are shown zero-padded, so 1990, 5 and 3 become 1990-05-03.
		assertEquals("1990-05-03", ((TextView) info.findViewById(R.id.user_info_birthday_tv)).getText().toString());

		// Deleting the local photo file and raising needsReload makes the second screen rebuild
		// both the profile and the photo from the server.
		UserInfoActivity.deleteHeaderFile(info);
		UserInfoActivity.setNeedsReload(true);
		UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		Device.settleUntil(() -> !UserInfoActivity.needsReload, 10);
		assertEquals("小张", ((TextView) again.findViewById(R.id.user_info_nick_name_tv)).getText().toString());
		// the photo saved with the profile came back from the server
		assertTrue(again.getFileStreamPath("userhead").exists());
	}

	@Test
	public void changesAndResetsThePassword() throws Exception {
		logIn();
		ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		// An old password that does not match is refused with a toast.
		type(modify, R.id.modify_pwd_old_pwd_et, "111111");
		type(modify, R.id.modify_pwd_new_pwd_et, "888888");
		type(modify, R.id.modify_pwd_repeatpwd_et, "888888");
		assertEquals("原密码错误", toastAfter(() -> modify.findViewById(R.id.modify_psw_commit_btn).performClick()));

		type(modify, R.id.modify_pwd_old_pwd_et, "123456");
		modify.findViewById(R.id.modify_psw_commit_btn).performClick();
		// The wait checks the dialog's title, not only that a dialog exists, so an earlier dialog
		// cannot end it too soon.
		Device.settleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& modify.getString(R.string.user_modify_pwd_success_title).equals(
						shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 10);
		clickPositive();
		// Confirming closes the screen with code 205, and the new password then logs in with
		// result 00.
		assertEquals(205, shadowOf(modify).getResultCode());
		assertEquals("00", LoginAccessor.login(modify, "13800000000", "888888").result);
		// Sets the password back to 123456 directly through LoginAccessor with setPwdType 2, so
		// the account ends with the password the other tests log in with.
		PasswordRequest back = new PasswordRequest();
		back.phone = "13800000000";
		back.setPwdType = "2";
		back.oldPassword = "888888";
		back.newPassword = "123456";
		LoginAccessor.setPassword(modify, back);

		ModifyPasswordActivity reset = Robolectric.buildActivity(ModifyPasswordActivity.class).setup().get();
		// Forgot-password asks for confirmation first. After the reset-success dialog shows and is
		// confirmed, the screen closes with the same code 205.
		reset.findViewById(R.id.foget_password_btn).performClick();
		clickPositive();
		Device.settleUntil(() -> reset.getString(R.string.reset_password_success_dialog_title).equals(
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 10);
		clickPositive();
		assertEquals(205, shadowOf(reset).getResultCode());
	}

	@Test
	public void listsAGourmetCardAndDeletesIt() throws Exception {
		logIn();
		GourmetCardListActivity list = Robolectric.buildActivity(GourmetCardListActivity.class).setup().get();
		ListView cards = list.findViewById(R.id.card_list);
		// Cards load in the background; the count is taken once the list is non-empty.
		Device.settleUntil(() -> cards.getAdapter().getCount() > 0, 10);
		int count = cards.getAdapter().getCount();
		// The card at position 1 opens the detail screen for a result.
		shadowOf(cards).performItemClick(1);

		Intent open = shadowOf(list).getNextStartedActivityForResult().intent;
		GourmetCardDetailActivity detail = Robolectric.buildActivity(GourmetCardDetailActivity.class, open).setup().get();
		assertEquals("蓝湾西餐厅", ((TextView) detail.findViewById(R.id.card_name)).getText().toString());
		assertEquals("8.5折", ((TextView) detail.findViewById(R.id.card_discount_2)).getText().toString());
		// The right title button deletes the card, and the screen finishes with RESULT_OK once the
		// server answers.
		detail.findViewById(R.id.title_btn_rihgt).performClick();
		Device.settleUntil(detail::isFinishing, 10);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

		// Passing the result back under request code 4096 drops the card from the open list at
		// once. A freshly built list shows the same lower count, so the deletion also reached the
		// server.
		list.onActivityResult(4096, Activity.RESULT_OK, null);
		assertEquals(count - 1, cards.getAdapter().getCount());
		GourmetCardListActivity reopened = Robolectric.buildActivity(GourmetCardListActivity.class).setup().get();
		ListView again = reopened.findViewById(R.id.card_list);
		Device.settleUntil(() -> again.getAdapter().getCount() > 0, 10);
		assertEquals(count - 1, again.getAdapter().getCount());
	}
}
