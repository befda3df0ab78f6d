/*
 * Drives one table booking end to end: a submit with no head count is refused, a filled-in booking
 * is submitted, and its number is read from the confirmation. The order is then found in the order
 * list, opened, cancelled, and seen cancelled back in the list. Device.next hands each newly
 * started activity to the next step. Device.settleUntil waits for asynchronous loads before each
 * check. The steps must run in this order, because the list and detail screens can only show the
 * order after the booking has been submitted.
 */
package com.welnelio.elocal;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking a table, then the order in the order list, its detail and its cancellation. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.DeviceGeocoder.class)
public class OrderTest {

	@Test
	public void bookingRefusesAnEmptyFieldThenTheOrderIsListedShownAndCancelled() throws Exception {
		Device.start();
		Device.located();
		Device.login();
		RestaurantDetailActivity detail = Device.detail("粤香楼", RestaurantDetailActivity.class);
		detail.findViewById(R.id.layoutBooking).performClick();
		RestaurantBookingActivity booking = Device.next(detail, RestaurantBookingActivity.class);
		// Pressing OK before the head count is filled must only raise the toast; the same booking
		// screen is filled in and submitted again below.
		booking.findViewById(R.id.btnOK).performClick();
		assertEquals("人数不能为空！", ShadowToast.getTextOfLatestToast());

		((EditText) booking.findViewById(R.id.etNum)).setText("4");
		booking.findViewById(R.id.btnSex).performClick();
		// Item 1 of the choice dialog is the one the backend later stores as sex "0".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		booking.findViewById(R.id.tvDate).performClick();
		// Tomorrow is computed from the current clock, so the booking never falls on a past day.
		// Calendar and DatePickerDialog both count months from 0, so the fields pass through
		// unchanged.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		date.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the date dialog's callback write the picked date into the
		// screen before OK is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		booking.findViewById(R.id.btnOK).performClick();
		String message = Device.confirm("您的订单号：");
		// The order number lies between the prefix and the first line break; for example, a
		// message "您的订单号：123\n..." yields "123".
		String orderId = message.substring("您的订单号：".length(), message.indexOf('\n'));
		assertTrue(booking.isFinishing());
		assertEquals("0", Accessor.getOrderDetailsById(booking, orderId).sex); // 女士

		// The list is reached from a new settings screen because the booking screen is already
		// finishing.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.setting_order).performClick();
		OrderListActivity list = Device.next(settings, OrderListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lv);
		// The adapter stays null until the orders have loaded, and the new order is expected as
		// row 0.
		Device.settleUntil(() -> rows.getAdapter() != null, 10);
		assertEquals(orderId, ((Order) rows.getAdapter().getItem(0)).orderId);
		rows.performItemClick(null, 0, 0);
		OrderDetailActivity order = Device.next(list, OrderDetailActivity.class);
		Device.settleUntil(() -> Device.text(order, R.id.tvStatus).equals("待确认"), 10);
		assertEquals("4人", Device.text(order, R.id.tvNum));
		order.findViewById(R.id.btnCancelOrder).performClick();
		Device.settleUntil(() -> Device.text(order, R.id.tvStatus).equals("已取消"), 10);
		// The detail screen's result is handed back to the list before waiting, so the list can
		// pick up the cancellation; its row's status is then expected to read "4".
		Device.answer(list, order);
		Device.settleUntil(() -> "4".equals(((Order) rows.getAdapter().getItem(0)).orderStatus), 10);
		assertEquals("4", ((Order) rows.getAdapter().getItem(0)).orderStatus);
	}
}
