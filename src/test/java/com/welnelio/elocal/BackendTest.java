/*
 * Calls the backend clients Accessor and LoginAccessor directly, with no screen, against the
 * backend that Device.start resets before each test. near builds one nearby search from the common
 * parameters around a fixed point in city 440100, varying only radius, keyword and category. The
 * tests check search filtering, that stored comments and orders read back, the result codes the
 * account screens rely on, and that the image loader shows a placeholder before the downloaded
 * picture.
 */
package com.welnelio.elocal;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.http.LoginAccessor;
import com.welnelio.elocal.imageloader.UrlImageViewHelper;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.model.LbsItem;
import com.welnelio.elocal.model.Order;
import com.welnelio.elocal.model.PasswordRequest;
import com.welnelio.elocal.model.RegisterRequest;
import com.welnelio.elocal.model.UserComment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The backend client against the server stand-in: searches, stored data and the error codes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.DeviceGeocoder.class)
public class BackendTest {
	/**
	 * Set anew before each test, since each test gets its own Application.
	 */
	private Context context;

	@Before
	public void start() throws Exception {
		Device.start();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * A null keyword or featCode leaves that filter out of the request entirely; only page 1 of
	 * size 10 is asked for.
	 */
	private DataSet<LbsItem> near(String radius, String keyword, String featCode) {
		HashMap<String, String> params = Accessor.getCommonParams();
		params.put("serviceName", "prodBizInfoApiService");
		params.put("method", "getBizListBySolr");
		params.put("longitude", "113.3270");
		params.put("latitude", "23.1325");
		params.put("radius", radius);
		params.put("cityCode", "440100");
		params.put("pageSize", "10");
		params.put("pageIndex", "1");
		if (keyword != null) {
			params.put("keyWord", keyword);
		}
		if (featCode != null) {
			params.put("featCode", featCode);
		}
		return Accessor.requestNear(context, params);
	}

	@Test
	public void searchFiltersByDistanceKeywordAndCategory() {
		DataSet<LbsItem> city = near("6000", null, null);
		DataSet<LbsItem> close = near("1", null, null);
		assertEquals("00", city.getResultCode());
		// Radius "1" must return some items but fewer than "6000", and every returned distance
		// stays within 1, so distance and radius share a unit.
		assertTrue(close.getRowCount() > 0 && close.getRowCount() < city.getRowCount());
		for (LbsItem item : close.getList()) {
			assertTrue(Double.parseDouble(item.distance) <= 1);
		}
		for (LbsItem item : near("6000", "天河", null).getList()) {
			// A keyword matches the name, the address or the type name; any one suffices.
			assertTrue(item.name.contains("天河") || item.addr.contains("天河") || item.typeName.contains("天河"));
		}
		// Category code 88 narrows the city-wide result to items whose ids start with DC.
		DataSet<LbsItem> food = near("6000", null, "88");
		assertTrue(food.getRowCount() > 0 && food.getRowCount() < city.getRowCount());
		for (LbsItem item : food.getList()) {
			assertTrue(item.id.startsWith("DC"));
		}
	}

	@Test
	public void commentsAndOrdersAreStoredAndReadBack() {
		UserComment comment = new UserComment();
		comment.userId = "U1001";
		comment.poiId = "DC1001";
		comment.avgCost = "66";
		comment.content = "虾饺很鲜";
		comment.totalScore = "4.0";
		// "00" is the success code of every call here.
		assertEquals("00", Accessor.addProdBizComment(context, comment).result);
		HashMap<String, String> query = Accessor.getCommonParams();
		query.put("serviceName", "prodBizCommentApiService");
		query.put("method", "selectProdBizCommentList");
		query.put("poiId", "DC1001");
		query.put("pageSize", "10");
		query.put("pageIndex", "1");
		// The new comment is read back at index 0, ahead of any comment DC1001 already had.
		assertEquals("虾饺很鲜", Accessor.getDetailCommentList(context, query).getList().get(0).content);

		HashMap<String, String> booking = Accessor.getCommonParams();
		booking.put("serviceName", "orderApiService");
		booking.put("method", "createOrder");
		booking.put("userId", "U1001");
		booking.put("custId", "C1001");
		booking.put("restaurantId", "1001");
		booking.put("custName", "王");
		booking.put("custTel", "13800000000");
		booking.put("bookTime", "2027-01-01 18:00:00");
		booking.put("bookPersonNum", "4");
		// createOrder answers with a list whose first element carries the new order's id, needed
		// for every later call.
		String orderId = Accessor.addRestaurantOrder(context, booking).getList().get(0).getOrderId();
		Order order = Accessor.getOrderDetailsById(context, orderId);
		assertEquals("1", order.orderStatus);
		assertEquals("00", Accessor.cancelOrder(context, orderId, "13800000000").result);
		// Cancelling moves the order from status "1" to "4".
		assertEquals("4", Accessor.getOrderDetailsById(context, orderId).orderStatus);
		// A second cancel of the same order fails, so cancelling is not repeatable.
		assertNotEquals("00", Accessor.cancelOrder(context, orderId, "13800000000").result);
	}

	@Test
	public void accountCallsAnswerTheCodesTheScreensCheck() {
		assertEquals("00", LoginAccessor.login(context, "13800000000", "123456").result);
		assertNotEquals("00", LoginAccessor.login(context, "13800000000", "wrong").result);
		assertEquals("100090", LoginAccessor.imsiAuth(context, "460009999999999").result);
		// getSmsCode reports in resultCode while the other calls use result; 100004 is the
		// registered-phone refusal the register screen shows.
		assertEquals("100004", LoginAccessor.getSmsCode(context, "13800000000").resultCode);

		PasswordRequest change = new PasswordRequest();
		change.setPwdType = "2";
		change.phone = "13900000000";
		change.oldPassword = "000000";
		change.newPassword = "111111";
		// An unregistered phone with a wrong old password gets 100007.
		assertEquals("100007", LoginAccessor.setPassword(context, change).result);

		RegisterRequest register = new RegisterRequest();
		register.phone = "13700000000";
		register.password = "777777";
		register.checkMobileId = "123456";
		// Registering before an SMS code was requested fails; after getSmsCode the same request
		// succeeds and the new user can log in.
		assertNotEquals("00", LoginAccessor.register(context, register).result);
		assertEquals("00", LoginAccessor.getSmsCode(context, "13700000000").resultCode);
		assertEquals("00", LoginAccessor.register(context, register).result);
		assertEquals("00", LoginAccessor.login(context, "13700000000", "777777").result);
	}

	@Test
	public void imageLoaderShowsPlaceholderThenTheDownloadedPicture() throws Exception {
		ImageView view = new ImageView(context);
		// The placeholder is set synchronously, before any download.
		UrlImageViewHelper.setUrlDrawable(view, Accessor.getPicUrl("CP3001", 131, 97), R.drawable.pic_null);
		assertEquals(R.drawable.pic_null, shadowOf(view.getDrawable()).getCreatedFromResId());
		Device.settleUntil(() -> shadowOf(view.getDrawable()).getCreatedFromResId() != R.drawable.pic_null, 10);
		// A height of 97 shows getPicUrl's last argument is the height: 131 wide by 97 high.
		assertEquals(97, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());
	}
}
