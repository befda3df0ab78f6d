package com.renvelin.ads.ui;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.renvelin.ads.csdata.AdsRequester;
import com.renvelin.ads.data.CouponStore;
import com.renvelin.lbswm.api.ApiRequest;
import com.welnelio.elocal.Device;
import com.welnelio.elocal.R;
import com.welnelio.elocal.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The coupons found in a city, a page at a time, and one of them opened. */
@RunWith(RobolectricTestRunner.class)
public class SearchCouponActivityTest {

	@Test
	public void couponsOfTheCityAreListedPagedAndOpened() throws Exception {
		Device.start();
		BackendServer.start(8080).reset();
		Application app = RuntimeEnvironment.getApplication();
		Bundle[] first = new Bundle[1];
		AdsRequester.request(app, null, null, null, 0, null, null, 0, "北京市", null, 8, 0,
				new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						first[0] = ApiRequest.getData(msg.getData());
					}
				});
		Device.settleUntil(() -> first[0] != null, 10);
		CouponStore.setCoupons(AdsRequester.items(first[0], "array_coupons"));

		SearchCouponActivity activity = Robolectric.buildActivity(SearchCouponActivity.class,
				new Intent(app, SearchCouponActivity.class).putExtra("remainNum", first[0].getInt("int_remain_num"))
						.putExtra("city", "北京市")).setup().get();
		assertEquals(2, first[0].getInt("int_remain_num"));
		assertEquals(8, activity.adapter.getCount());

		new FooterClickListener(activity).onClick(activity.footerView);
		Device.settleUntil(() -> activity.adapter.getCount() == 10, 10);
		assertEquals(10, CouponStore.getCoupons().length);
		assertEquals("C014", CouponStore.getCoupons()[9].getString("str_id"));

		ListView list = (ListView) activity.findViewById(R.id.search_res_list);
		list.performItemClick(list.getChildAt(0), 9, 9);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("望京韩式烤肉九折", detail.getStringExtra("str_name"));
	}
}
