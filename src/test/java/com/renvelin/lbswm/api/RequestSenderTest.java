/*
 * Sends numbered requests through RequestSender.send to BackendServer on port 8080 and reads each
 * reply Bundle with the ApiRequest helpers. send() collects the handler's messages and returns the
 * data of the first one. A stopped server must give a reply that reads as the network-error
 * string. LoginSession and LoginUtil must share one stored login.
 */
package com.renvelin.lbswm.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veltebex.lthandmap.login.session.LoginSession;
import com.welnelio.elocal.Device;
import com.welnelio.elocal.R;
import com.welnelio.elocal.model.UserInfo;
import com.welnelio.elocal.server.BackendServer;
import com.welnelio.elocal.util.LoginUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Numbered requests through RequestSender against the server stand-in, read as their callers read them. */
@RunWith(RobolectricTestRunner.class)
public class RequestSenderTest {
	private Context context;
	private final List<Message> replies = new ArrayList<>();
	/**
	 * Message.obtain(msg) keeps a copy, because the looper recycles the original message once
	 * handleMessage returns.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(Message.obtain(msg));
		}
	};

	@Before
	public void start() throws Exception {
		Device.start();
		BackendServer.start(8080).reset();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Clears earlier replies, sends, and waits for a reply, then checks that its what equals the
	 * request code, so a reply to some other request fails the test.
	 */
	private Bundle send(int code, Bundle params) throws Exception {
		replies.clear();
		RequestSender.send(context, handler, code, params);
		Device.settleUntil(() -> !replies.isEmpty(), 10);
		assertEquals(code, replies.get(0).what);
		return replies.get(0).getData();
	}

	@Test
	public void registrationRequestsComeBackAsTheRepliesRegisterActivityReads() throws Exception {
		// Asking for a code for a new number succeeds with result 0. Registration then uses that
		// code and the password and returns a non-empty str_muid in the body.
		Bundle code = send(14, ApiRequest.buildValidCodeRequest(context, "13600000000", "MOBILE"));
		assertEquals(0, ApiRequest.getResultCode(code));
		Bundle registered = send(11, ApiRequest.buildRegisterRequest(context, "13600000000", null, "666666",
				"123456", "MOBILE", ""));
		assertEquals(0, ApiRequest.getResultCode(registered));
		assertTrue(registered.getBundle("body").getString("str_muid").length() > 0);

		// 13800000000 is answered as already registered, with 100004 and its message, and getData
		// gives null for a failed reply.
		Bundle taken = send(14, ApiRequest.buildValidCodeRequest(context, "13800000000", "MOBILE"));
		assertEquals(100004, ApiRequest.getResultCode(taken));
		assertEquals("该手机号已注册", ApiRequest.getResultMessage(taken));
		assertNull(ApiRequest.getData(taken));
	}

	@Test
	public void requestWithoutServerComesBackAsNetworkError() throws Exception {
		// start returns the running server, which is stopped here. The finally block restarts it
		// so later tests find it running.
		BackendServer.start(8080).stop();
		try {
			Bundle reply = send(14, ApiRequest.buildValidCodeRequest(context, "13600000000", "MOBILE"));
			// Even without a server, a reply arrives under the request's code. isSuccess is false,
			// parseResponse gives null, and getErrorMessage returns the network-error resource
			// string.
			assertFalse(ApiRequest.isSuccess(reply));
			assertNull(ApiRequest.parseResponse(reply));
			assertEquals(context.getString(R.string.res_code_network_error), ApiRequest.getErrorMessage(reply));
		} finally {
			BackendServer.start(8080);
		}
	}

	@Test
	public void loginSessionIsTheMainProgramsLogin() {
		// Values saved through LoginSession are read back through LoginUtil and the other way
		// round, and clear logs both out.
		LoginSession.init(context);
		LoginSession.saveAccount(context, "13600000000", "666666", "U1009", "VALIDCODE", "MOBILE", false);
		LoginSession.setLoggedIn(true);
		assertEquals("U1009", LoginUtil.getUserInfo(context).muid);
		// getLoginPwdParams returns the password that was passed as saveAccount's second argument.
		assertEquals("666666", LoginUtil.getLoginPwdParams(context));
		UserInfo user = new UserInfo();
		user.muid = "U1001";
		user.phone = "13800000000";
		LoginUtil.setUserInfo(context, user);
		assertEquals("U1001", LoginSession.getUserId());
		assertEquals("13800000000", LoginSession.getAccount());
		LoginSession.clear();
		assertFalse(LoginSession.isLoggedIn() || LoginUtil.isLogin(context));
	}
}
