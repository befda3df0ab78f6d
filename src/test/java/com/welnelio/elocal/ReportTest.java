/*
 * Submits merchant reports through the app's screens and then reads them back from the backend.
 * Each test starts located and logged in. reports() fetches the first page of ten for user U1001,
 * newest first, so the latest submission is item 0. One test adds a merchant, picking its category
 * through two nested list screens and its address by moving the map. The other test files a change
 * of data and an error text from a restaurant's detail screen, with report() opening each form
 * from the detail screen's popup.
 */
package com.welnelio.elocal;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.UgcItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Merchant reports: a new merchant, a change of a merchant's data and another error, each stored for the user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.DeviceGeocoder.class)
public class ReportTest {

	@Before
	public void start() throws Exception {
		Device.start();
		Device.located();
		Device.login();
	}

	/** The user's reports as the backend keeps them, newest first. */
	private static List<UgcItem> reports() {
		// The common params come first; service, method, user and paging are added on top, and
		// page 1 with size 10 holds the ten newest reports.
		HashMap<String, String> params = Accessor.getCommonParams();
		params.put("serviceName", "ugcDataApiService");
		params.put("method", "getUgcDataDtlList");
		params.put("userId", "U1001");
		params.put("pageSize", "10");
		params.put("pageIndex", "1");
		return Accessor.getUgcByPage(RuntimeEnvironment.getApplication(), params).getList();
	}

	@Test
	public void newMerchantWithCategoryAndMapPointIsStored() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.setting_commercial).performClick();
		CompanyAddActivity add = Device.next(settings, CompanyAddActivity.class);
		((EditText) add.findViewById(R.id.EtName)).setText("小李面馆");

		add.findViewById(R.id.ViewType).performClick();
		PoiType1stActivity first = Device.next(add, PoiType1stActivity.class);
		ListView firstRows = (ListView) first.findViewById(R.id.lv);
		// Each category list gets its adapter only after its categories have loaded, so the click
		// waits on it.
		Device.settleUntil(() -> firstRows.getAdapter() != null, 10);
		firstRows.performItemClick(null, 0, 0);
		PoiType2ndActivity second = Device.next(first, PoiType2ndActivity.class);
		ListView secondRows = (ListView) second.findViewById(R.id.lv);
		Device.settleUntil(() -> secondRows.getAdapter() != null, 10);
		secondRows.performItemClick(null, 0, 0);
		// Results go back innermost first: the second list to the first, then the first to the add
		// screen, which only then shows the picked category "中餐".
		Device.answer(first, second);
		Device.answer(add, first);
		assertEquals("中餐", Device.text(add, R.id.TvType));

		add.findViewById(R.id.imgAddr).performClick();
		AddressSelectActivity select = Device.next(add, AddressSelectActivity.class);
		((MapView) select.findViewById(R.id.map)).getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(23.135, 113.325)));
		TextView address = (TextView) select.findViewById(R.id.tvAddress);
		Device.settleUntil(() -> address.getText().toString().equals("广州市天河区天河路"), 10);
		select.findViewById(R.id.btnOk).performClick();
		Device.answer(add, select);
		assertEquals("广州市天河区天河路", Device.text(add, R.id.EtAddr));

		// Once the success dialog is confirmed, the new merchant is expected as the newest report,
		// of type "新增商户".
		add.findViewById(R.id.BtnSubmit).performClick();
		Device.confirm("添加商户成功");
		assertEquals("小李面馆", reports().get(0).name);
		assertEquals("新增商户", reports().get(0).type);
	}

	@Test
	public void changedDataAndOtherErrorOfAMerchantAreStored() throws Exception {
		RestaurantDetailActivity detail = Device.detail("粤香楼", RestaurantDetailActivity.class);
		// Row 1 of the error-report popup opens the change form; row 3 opens the free-text error
		// form used below.
		CompanyChangeActivity change = report(detail, 1, CompanyChangeActivity.class);
		((EditText) change.findViewById(R.id.EtPhone)).setText("020-38889999");
		change.findViewById(R.id.BtnSubmit).performClick();
		Device.confirm("提交成功");

		CompanyChangeOtherActivity other = report(detail, 3, CompanyChangeOtherActivity.class);
		other.findViewById(R.id.BtnSubmit).performClick();
		// An empty description is refused with a toast and the form stays open, so the same screen
		// is filled in and submitted again.
		assertEquals("请输入错误信息或修改意见", ShadowToast.getTextOfLatestToast());
		((EditText) other.findViewById(R.id.EditContent)).setText("营业时间改为08:00-21:00");
		other.findViewById(R.id.BtnSubmit).performClick();
		Device.confirm("提交成功");

		// Two submissions were made, so the later error report is item 0 and the change, with its
		// phone number, is item 1.
		List<UgcItem> reports = reports();
		assertEquals("商户报错", reports.get(0).type);
		assertEquals("商户信息变更", reports.get(1).type);
		assertEquals("020-38889999", reports.get(1).tel);
	}

	/** Picks the row of the detail screen's error report popup that opens a report screen. */
	private static <T extends android.app.Activity> T report(RestaurantDetailActivity detail, int row, Class<T> type) {
		// Each call opens the popup afresh from the detail screen, so the latest popup window is
		// the one just shown.
		detail.findViewById(R.id.layoutCheckError).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.lv)).performItemClick(null, row, 0);
		return Device.next(detail, type);
	}
}
