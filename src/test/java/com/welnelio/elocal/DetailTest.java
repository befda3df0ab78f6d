/*
 * Exercises the merchant detail screens reached through Device.detail, which searches a keyword
 * and opens the first result once its content and comment preview have loaded. Each test starts
 * with the fixed Tianhe fix and the seed user logged in. The tests cover the follow toggle, the
 * error report popup, adding a comment and listing it, the coupon and activity rows, the route by
 * bus and by car, and opening the route with no location.
 */
package com.welnelio.elocal;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.welnelio.elocal.model.UserComment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The merchant detail screens and what they open: follow, error report, comments, coupon, activity and route. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.DeviceGeocoder.class)
public class DetailTest {

	@Before
	public void start() throws Exception {
		// start clears the stored user, so located and login must come after it.
		Device.start();
		Device.located();
		Device.login();
	}

	@Test
	public void restaurantDetailFollowsAndTakesAnErrorReport() throws Exception {
		RestaurantDetailActivity detail = Device.detail("粤香楼", RestaurantDetailActivity.class);
		assertEquals("9.0折", Device.text(detail, R.id.tvDiscount));
		// The seed user already follows this restaurant, so the first tap unfollows.
		assertEquals("已关注", Device.text(detail, R.id.tvFollow));
		detail.findViewById(R.id.layoutFollow).performClick();
		Device.confirm("您已成功取消关注该商家！");
		assertEquals("关注", Device.text(detail, R.id.tvFollow));
		detail.findViewById(R.id.layoutFollow).performClick();
		Device.confirm("您已成功关注该商家！");
		assertEquals("已关注", Device.text(detail, R.id.tvFollow));

		detail.findViewById(R.id.layoutCheckError).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.lv)).performItemClick(null, 0, 0);
		Device.confirm("确认该商户已经关闭？");
		Device.confirm("提交成功");
	}

	@Test
	public void otherDetailOffersTheHealthApp() throws Exception {
		OtherDetailActivity detail = Device.detail("药房", OtherDetailActivity.class);
		assertEquals("康乐大药房(北京路店)", Device.text(detail, R.id.tvName));
		assertEquals("暂时没有用户评论", Device.text(detail, R.id.tvCommentNotice));
		// The travel section is hidden on this kind of detail screen.
		assertEquals(View.GONE, detail.findViewById(R.id.layoutTravel).getVisibility());
		detail.findViewById(R.id.imgHealthDownload).performClick();
		Intent download = shadowOf(detail).getNextStartedActivity();
		// The health app button starts an activity whose data is the download address.
		assertEquals("http://download.example/healthy", download.getDataString());
	}

	@Test
	public void commentIsRefusedEmptyThenAddedAndListed() throws Exception {
		RestaurantDetailActivity detail = Device.detail("粤香楼", RestaurantDetailActivity.class);
		detail.findViewById(R.id.layoutComment).performClick();
		CommentAddActivity add = Device.next(detail, CommentAddActivity.class);
		add.findViewById(R.id.BtnSubmit).performClick();
		// Empty content is refused by toast on the click itself, with no request.
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.EtContent)).setText("点心精致");
		((EditText) add.findViewById(R.id.EtAvgCost)).setText("70");
		((RatingBar) add.findViewById(R.id.start_ratingbar)).setRating(4);
		add.findViewById(R.id.BtnSubmit).performClick();
		Device.confirm("点评成功");
		Device.answer(detail, add);
		ListView preview = (ListView) detail.findViewById(R.id.lvComment);
		// Three comments in all means two existed before; the new one comes first.
		Device.settleUntil(() -> preview.isShown() && preview.getAdapter().getCount() == 3, 10);
		assertEquals("点心精致", ((UserComment) preview.getAdapter().getItem(0)).content);

		detail.findViewById(R.id.layoutCommentMore).performClick();
		DetailCommentListActivity all = Device.next(detail, DetailCommentListActivity.class);
		ListView rows = (ListView) all.findViewById(R.id.lv);
		Device.settleUntil(() -> rows.getAdapter() != null, 10);
		assertEquals(3, rows.getAdapter().getCount());
		// A rating of 4 is stored as "4.0".
		assertEquals("4.0", ((UserComment) rows.getAdapter().getItem(0)).totalScore);
	}

	@Test
	public void couponAndActivityRowsOpenTheirScreens() throws Exception {
		RestaurantDetailActivity detail = Device.detail("粤香楼", RestaurantDetailActivity.class);
		// The first promotion row opens a coupon, the first activity row opens an activity; each
		// shows its own source.
		detail.findViewById(R.id.layoutPromotion1).performClick();
		CouponActivity coupon = Device.next(detail, CouponActivity.class);
		assertEquals("早茶满100减20", Device.text(coupon, R.id.tvTitle));
		assertEquals("商户提供", Device.text(coupon, R.id.tvSource));
		detail.findViewById(R.id.layoutActive1).performClick();
		ActiveActivity active = Device.next(detail, ActiveActivity.class);
		assertEquals("早茶新品尝鲜", Device.text(active, R.id.tvTitle));
		assertEquals("号码百事通", Device.text(active, R.id.tvSource));
	}

	@Test
	public void routeByBusAndByCar() throws Exception {
		RestaurantDetailActivity detail = Device.detail("粤香楼", RestaurantDetailActivity.class);
		detail.findViewById(R.id.layoutAddress).performClick();
		RouteActivity route = Device.next(detail, RouteActivity.class);
		// The route arrives in the background; the wait ends once the detail ends with the
		// distance unit.
		Device.settleUntil(() -> Device.text(route, R.id.tvRouteDetail).endsWith("公里"), 10);
		assertEquals("0.5公里", Device.text(route, R.id.tvRouteDetail));
		// Switching to car recomputes the route and retitles the plan.
		route.findViewById(R.id.imgCar).performClick();
		Device.settleUntil(() -> Device.text(route, R.id.tvRouteDetail).endsWith("公里"), 10);
		assertEquals("驾车方案：", Device.text(route, R.id.tvRouteTitle));
		assertEquals("0.5公里", Device.text(route, R.id.tvRouteDetail));
	}

	@Test
	public void routeOpensWithoutALocationFix() throws Exception {
		RestaurantDetailActivity detail = Device.detail("粤香楼", RestaurantDetailActivity.class);
		((CTApplication) detail.getApplication()).setLocation(null);
		detail.findViewById(R.id.layoutAddress).performClick();
		RouteActivity route = Device.next(detail, RouteActivity.class);
		assertEquals("我的位置", Device.text(route, R.id.tvAddressStart));
	}
}
