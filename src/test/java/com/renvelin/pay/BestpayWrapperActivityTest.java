/*
 * Robolectric tests of BestpayWrapperActivity, which takes an order from a calling widget screen
 * and forwards it to the external wallet's PaymentActivity. When the wallet package is installed,
 * its screen answers RESULT_CANCELED. That code is passed back to the wrapper, which broadcasts it
 * to the widget and finishes. Without the package, nothing is started and a retry item stays
 * visible.
 */
package com.renvelin.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.evlevio.bestpayclientlite.PaymentActivity;
import com.renvelin.lbswidget.LbsWidgetCallback;
import com.renvelin.pay.bestpay.BestpayWrapperActivity;
import com.welnelio.elocal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A payment handed to the outside wallet, whose stand-in answers unpaid; the result goes to the widget. */
@RunWith(RobolectricTestRunner.class)
public class BestpayWrapperActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * A bare Activity plays the widget: startWithOrder records an activity-for-result intent on
	 * it, and that intent then builds and sets up the wrapper.
	 */
	private BestpayWrapperActivity startPayment() {
		Activity widget = Robolectric.setupActivity(Activity.class);
		BestpayWrapperActivity.startWithOrder(widget, "P01", "S1", "S2", "S3", "S4", "商户", "PN1", "PO9", "O77",
				"12.50", "0", "烤鸭套餐", "1", "SIG");
		Intent intent = shadowOf(widget).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(BestpayWrapperActivity.class, intent).setup().get();
	}

	@Test
	public void paymentGoesToTheWalletAndItsUnpaidAnswerIsReported() {
		PackageInfo wallet = new PackageInfo();
		wallet.packageName = "com.evlevio.bestpayclientlite";
		// Registering only the package name is enough for the wrapper to treat the wallet as
		// installed.
		shadowOf(app.getPackageManager()).installPackage(wallet);
		BestpayWrapperActivity activity = startPayment();

		ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(110, pay.requestCode);
		assertEquals(PaymentActivity.class.getName(), pay.intent.getComponent().getClassName());
		// The order's partner order ID, merchant name and amount reach the wallet as named string
		// extras.
		assertEquals("PO9", pay.intent.getStringExtra("PARTNERORDERID"));
		assertEquals("商户", pay.intent.getStringExtra("PARTNERNAME"));
		assertEquals("12.50", pay.intent.getStringExtra("TXNAMOUNT"));

		Activity walletScreen = Robolectric.buildActivity(PaymentActivity.class, pay.intent).setup().get();
		int answer = shadowOf(walletScreen).getResultCode();
		assertEquals(Activity.RESULT_CANCELED, answer);
		// The wallet's result is fed back into the wrapper together with the request intent and
		// the result data.
		shadowOf(activity).receiveResult(pay.intent, answer, shadowOf(walletScreen).getResultIntent());

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent report = sent.get(sent.size() - 1);
		assertEquals(LbsWidgetCallback.ACTION_BESTPAY_CALLBACK, report.getAction());
		// The default of 99 makes a missing code extra fail the check rather than pass it.
		assertEquals(Activity.RESULT_CANCELED, report.getIntExtra(LbsWidgetCallback.EXTRA_CODE, 99));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutTheWalletNothingIsStartedAndRetryIsOffered() {
		BestpayWrapperActivity activity = startPayment();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pay_menu_retry_payment).getVisibility());
	}
}
