/*
 * Stand-in for the payment screen of the outside wallet app (package com.evlevio.bestpayclientlite),
 * which PayAction opens by an explicit intent with the order in its extras. The wallet is a billing
 * service: this stand-in answers every order unpaid (RESULT_CANCELED, the order id back under
 * ORDERID). It is no part of the app's manifest; the host that runs the app starts it with the intent
 * BestpayWrapperActivity hands over.
 */
package com.evlevio.bestpayclientlite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("ORDERID", getIntent().getStringExtra("ORDERID")));
		finish();
	}
}
