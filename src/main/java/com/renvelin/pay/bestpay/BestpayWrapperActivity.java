/*
 * Hands a payment order to the pay library and reports the outcome through LbsWidgetCallback.
 * startWithOrder packs the order fields into a Bundle under KEY_PAY_MESSAGE. onCreate reads them
 * into orderHolder and calls startPayment, which starts the pay intent with request code 110.
 * onActivityResult passes that result code on and finishes. When no intent can be started, a retry
 * button appears, and each press switches between the default and fallback pay modes before trying
 * again.
 */
package com.renvelin.pay.bestpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welnelio.elocal.R;
import com.evlevio.bestpayclientlite.jar.OrderInfo;
import com.evlevio.bestpayclientlite.jar.PayAction;
import com.renvelin.ads.csdata.AdsLogger;
import com.renvelin.lbswidget.LbsWidgetCallback;

import java.util.List;

public class BestpayWrapperActivity extends Activity {
	private static final String TAG = "BestpayWrapperActivity";

	/**
	 * Intent extra holding the whole order Bundle. The KEY_ constants below are the field keys
	 * inside it, shared by startWithOrder and readOrder.
	 */
	public static final String KEY_PAY_MESSAGE = "BESTPAY_KEY_SUBMIT";

	public static final String KEY_PARTNER_ID = "str_partner_id";
	public static final String KEY_PARTNER_NAME = "str_partner_name";
	public static final String KEY_SUPPLY_ORG_CODE1 = "str_supply_org_code1";
	public static final String KEY_SUPPLY_ORG_CODE2 = "str_supply_org_code2";
	public static final String KEY_SUPPLY_ORG_CODE3 = "str_supply_org_code3";
	public static final String KEY_SUPPLY_ORG_CODE4 = "str_supply_org_code4";
	public static final String KEY_PRODUCT_NO = "str_product_no";
	public static final String KEY_PARTNER_ORDER_ID = "str_partner_order_id";
	public static final String KEY_ORDER_ID = "str_order_id";
	public static final String KEY_TXN_AMOUNT = "str_txn_amount";
	public static final String KEY_RATING = "str_rating";
	public static final String KEY_GOODS_NAME = "str_goods_name";
	public static final String KEY_GOODS_COUNT = "str_goods_count";
	public static final String KEY_SIG = "str_sig";

	/**
	 * Static, so shared by all instances; startPayment picks payMode or fallbackPayMode according
	 * to useDefaultPayMode. With both at 0 as written, either choice gives mode 0.
	 */
	private static int payMode = 0;
	private static int fallbackPayMode = 0;

	/**
	 * Flipped on each retry press, so successive attempts alternate fallback, default, fallback.
	 */
	private boolean useDefaultPayMode = true;

	BestpayOrder orderHolder;

	Button retryButton;

	View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			useDefaultPayMode = !useDefaultPayMode;
			startPayment();
		}
	};

	/**
	 * Needs orderHolder filled by readOrder first. The local payMode shadows the static field of
	 * the same name, which is why that field is read with the class name.
	 */
	final void startPayment() {
		OrderInfo orderInfo = new OrderInfo(orderHolder.partnerId,
				orderHolder.partnerName, orderHolder.supplyOrgCode1,
				orderHolder.supplyOrgCode2, orderHolder.supplyOrgCode3,
				orderHolder.supplyOrgCode4, orderHolder.productNo,
				orderHolder.partnerOrderId, orderHolder.orderId,
				orderHolder.txnAmount, orderHolder.rating,
				orderHolder.goodsName, orderHolder.goodsCount, orderHolder.sig);
		PayAction payAction = new PayAction();
		int payMode = useDefaultPayMode ? BestpayWrapperActivity.payMode
				: fallbackPayMode;

		// Mode 0 has no client package to install: without the client, no intent is sent; only the
		// retry button appears.
		if (payMode == 0
				&& !isPackageInstalled(this, "com.evlevio.bestpayclientlite")) {
			retryButton.setVisibility(View.VISIBLE);
			return;
		}
		// Code 110 ties this launch to onActivityResult. A null intent from the library also
		// leaves the user with only the retry button.
		Intent intent = payAction.getIntent(orderInfo, payMode, this);
		if (intent != null) {
			startActivityForResult(intent, 110);
		} else {
			retryButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The parameter order differs from the OrderInfo constructor, with partnerName after the four
	 * org codes. Each value is stored by key, so the order matters only to callers.
	 */
	public static void startWithOrder(Context context, String partnerId,
			String supplyOrgCode1, String supplyOrgCode2,
			String supplyOrgCode3, String supplyOrgCode4, String partnerName,
			String productNo, String partnerOrderId, String orderId,
			String txnAmount, String rating, String goodsName,
			String goodsCount, String sig) {
		Bundle bestpayOrderAsBundle = new Bundle();
		bestpayOrderAsBundle.putString(KEY_PARTNER_ID, partnerId);
		bestpayOrderAsBundle.putString(KEY_SUPPLY_ORG_CODE1, supplyOrgCode1);
		bestpayOrderAsBundle.putString(KEY_SUPPLY_ORG_CODE2, supplyOrgCode2);
		bestpayOrderAsBundle.putString(KEY_SUPPLY_ORG_CODE3, supplyOrgCode3);
		bestpayOrderAsBundle.putString(KEY_SUPPLY_ORG_CODE4, supplyOrgCode4);
		bestpayOrderAsBundle.putString(KEY_PARTNER_NAME, partnerName);
		bestpayOrderAsBundle.putString(KEY_PRODUCT_NO, productNo);
		bestpayOrderAsBundle.putString(KEY_PARTNER_ORDER_ID, partnerOrderId);
		bestpayOrderAsBundle.putString(KEY_ORDER_ID, orderId);
		bestpayOrderAsBundle.putString(KEY_TXN_AMOUNT, txnAmount);
		bestpayOrderAsBundle.putString(KEY_RATING, rating);
		bestpayOrderAsBundle.putString(KEY_GOODS_NAME, goodsName);
		bestpayOrderAsBundle.putString(KEY_GOODS_COUNT, goodsCount);
		bestpayOrderAsBundle.putString(KEY_SIG, sig);

		Intent intent = new Intent(context, BestpayWrapperActivity.class);
		intent.putExtra(KEY_PAY_MESSAGE, bestpayOrderAsBundle);
		context.startActivity(intent);
	}

	/**
	 * Copies each field under the same key startWithOrder used; a key missing from the bundle
	 * leaves that field null.
	 */
	private void readOrder(Bundle bundle) {
		orderHolder.partnerId = bundle.getString(KEY_PARTNER_ID);
		orderHolder.supplyOrgCode1 = bundle.getString(KEY_SUPPLY_ORG_CODE1);
		orderHolder.supplyOrgCode2 = bundle.getString(KEY_SUPPLY_ORG_CODE2);
		orderHolder.supplyOrgCode3 = bundle.getString(KEY_SUPPLY_ORG_CODE3);
		orderHolder.supplyOrgCode4 = bundle.getString(KEY_SUPPLY_ORG_CODE4);
		orderHolder.partnerName = bundle.getString(KEY_PARTNER_NAME);
		orderHolder.productNo = bundle.getString(KEY_PRODUCT_NO);
		orderHolder.partnerOrderId = bundle.getString(KEY_PARTNER_ORDER_ID);
		orderHolder.orderId = bundle.getString(KEY_ORDER_ID);
		orderHolder.txnAmount = bundle.getString(KEY_TXN_AMOUNT);
		orderHolder.rating = bundle.getString(KEY_RATING);
		orderHolder.goodsName = bundle.getString(KEY_GOODS_NAME);
		orderHolder.goodsCount = bundle.getString(KEY_GOODS_COUNT);
		orderHolder.sig = bundle.getString(KEY_SIG);
	}

	/**
	 * Case-insensitive name match over the packages currently installed.
	 */
	private boolean isPackageInstalled(Context context, String strPackageName) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = pm
				.getInstalledPackages(0);

		boolean ret = false;
		// Stops at the first match and returns false when none is found.
		for (int i = 0, size = packages.size(); i < size; i++) {
			PackageInfo packageInfo = packages.get(i);
			if (strPackageName.equalsIgnoreCase(packageInfo.packageName)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		AdsLogger.d(TAG, "onActivityResult");

		// Only the payment started with code 110 is reported. Its resultCode is passed through
		// unchanged, and the activity closes.
		if (requestCode == 110) {
			LbsWidgetCallback.callStartBestpayCallback(this, resultCode);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loong_bestpay_wrapper_activity);
		AdsLogger.d(TAG, "onCreate");

		// Created before the intent is read, because readOrder writes into it.
		orderHolder = new BestpayOrder(this);

		retryButton = (Button) findViewById(R.id.pay_menu_retry_payment);
		retryButton.setOnClickListener(retryListener);

		Intent intent = getIntent();
		if (intent != null) {
			// Without the extra, no payment starts and the activity stays open.
			if (intent.hasExtra(KEY_PAY_MESSAGE)) {
				readOrder(intent.getBundleExtra(KEY_PAY_MESSAGE));
				startPayment();
			}
		} else {
			Toast.makeText(this, getString(R.string.res_code_105),
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports code 2 to the callback before the default handling; other keys go straight
		// to the default.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LbsWidgetCallback.callStartBestpayCallback(this, 2);
		}
		return super.onKeyDown(keyCode, event);
	}
}
