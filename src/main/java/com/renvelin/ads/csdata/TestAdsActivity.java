/*
 * Manual test screen for the ads and cache code: onCreate binds each button to this activity's
 * onClick, which dispatches on the view id to one check. Ad, coupon and show-report requests go
 * out through AdsRequester with a callback object built from this activity; image buttons use the
 * shared AsyncImageLoader and ImageView; cache buttons call CacheUtil and print pass or fail in
 * resultView. The two image-request buttons send bundles through RequestSender with the Handler
 * field.
 */
package com.renvelin.ads.csdata;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.elocal.R;
import com.veltebex.mapapi.GeoPoint;
import com.renvelin.lbswm.api.ApiRequest;
import com.renvelin.lbswm.api.RequestSender;

public class TestAdsActivity extends Activity implements View.OnClickListener {
	public static String TAG = "AdsTestActivity";

	Context context;

	TextView resultView;

	/**
	 * Fixed route points reused by every AdsRequester.request call below; startPoint is passed
	 * twice, as the first and the sixth argument.
	 */
	GeoPoint startPoint = new GeoPoint(3989945, 11640969);
	GeoPoint midPoint = new GeoPoint(2000000, 8000000);
	GeoPoint endPoint = new GeoPoint(8000000, 15000000);

	AsyncImageLoader imageLoader;

	ImageView imageView;

	/**
	 * Built in the field initializer with this activity and passed to RequestSender in both image
	 * requests.
	 */
	Handler handler = new MainHandler(this) ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loong_test_ads_activity);
		context = this;

		resultView = (TextView) findViewById(R.id.resultBox);

		Button button = (Button) findViewById(R.id.testHpoi);
		button.setOnClickListener(this);

		button = (Button) findViewById(R.id.testAds);
		button.setOnClickListener(this);

		button = (Button) findViewById(R.id.testCoupon);
		button.setOnClickListener(this);

		button = (Button) findViewById(R.id.testSubmitCouponShow);
		button.setOnClickListener(this);

		button = (Button) findViewById(R.id.testSubmitAdsShow);
		button.setOnClickListener(this);

		button = (Button) findViewById(R.id.testOthers);
		button.setOnClickListener(this);

		// ImageLoader
		imageLoader = new AsyncImageLoader(this, false, false,
				2);
		imageView = (ImageView) findViewById(R.id.imageView1);
		button = (Button) findViewById(R.id.testImage1);
		button.setOnClickListener(this);

		button = (Button) findViewById(R.id.testImage2);
		button.setOnClickListener(this);
		button = (Button) findViewById(R.id.testcleanCache);
		button.setOnClickListener(this);
		button = (Button) findViewById(R.id.testTrim);
		button.setOnClickListener(this);

		button = (Button) findViewById(R.id.testGetImage);
		button.setOnClickListener(this);

		button = (Button) findViewById(R.id.getAppActiveImage);
		button.setOnClickListener(this);

	}

	/**
	 * Builds the parameters with ApiRequest, logs the bundle, and sends it with request code 25
	 * and the activity's handler.
	 */
	private void requestTestImage() {
		Bundle data = ApiRequest.buildImageParams(this, "0",
				"");
		AdsLogger.error("testGetImage = ", data.toString());
		RequestSender.send(this,
				handler,
				25,
				data);
	}

	private void requestAppActiveImage() {
		Bundle data = ApiRequest.buildAppActiveImageParams(this);
		AdsLogger.error("getAppActiveImage = ", data.toString());
		RequestSender.send(this,
				handler,
				26,
				data);
	}

	/**
	 * Runs PointParser against fixed inputs and shows one pass/fail line per case. Expected
	 * results: null input and a lone "1," give null; "1,3" parses; "1,3;" with a trailing
	 * separator gives one point; "1,3;3,4" gives two and "1,3;3,4;5,6" three; a pair with a third
	 * value, in either position, makes the whole parse null; and parseBundle(null) gives null.
	 */
	private void runParserChecks() {
		String result = "";
		GeoPoint points[] = null;
		result += "case0 "
				+ (PointParser.parsePoints(null) == null ? "pass" : "fail");
		result += "\ncase1 " + (PointParser.parsePoints("1,") == null ? "pass" : "fail");
		result += "\ncase2 "
				+ (PointParser.parsePoints("1,3") != null ? "pass" : "fail");
		points = PointParser.parsePoints("1,3;");
		result += "\ncase3 "
				+ ((points != null && points.length == 1) ? "pass" : "fail");
		points = PointParser.parsePoints("1,3;3,4");
		result += "\ncase4 "
				+ ((points != null && points.length == 2) ? "pass" : "fail");
		result += "\ncase5 "
				+ (PointParser.parsePoints("1,3;3,4,5") == null ? "pass" : "fail");
		result += "\ncase6 "
				+ (PointParser.parsePoints("1,3,5;3,4") == null ? "pass" : "fail");
		points = PointParser.parsePoints("1,3;3,4;5,6");
		result += "\ncase7 "
				+ ((points != null && points.length == 3) ? "pass" : "fail");
		result += "\ncase8 "
				+ (PointParser.parseBundle(null) == null ? "pass" : "fail");

		resultView.setText(result);
	}

	public void onClick(View v) {
		String result;
		switch (v.getId()) {
		case R.id.testHpoi:
			// The three request buttons send identical arguments and differ only in the callback,
			// so any difference in output comes from the callback type.
			HpoiCallback hpoiCallback = new HpoiCallback(this);
			AdsRequester.request(context, startPoint, midPoint,
					endPoint, 12, startPoint, null, 0,
					null, "com.veltebex.lbs", 8, 0, hpoiCallback);
			break;
		case R.id.testAds:
			AdsCallback callback = new AdsCallback(this);
			AdsRequester.request(context, startPoint, midPoint,
					endPoint, 12, startPoint, null, 0,
					null, "com.veltebex.lbs", 8, 0, callback);
			break;
		case R.id.testCoupon:
			CouponCallback couponCallback = new CouponCallback(this);
			AdsRequester.request(context, startPoint, midPoint,
					endPoint, 12, startPoint, null, 0,
					null, "com.veltebex.lbs", 8, 0, couponCallback);
			break;
		case R.id.testSubmitCouponShow:
			CouponShowCallback couponShowCallback = new CouponShowCallback(this);
			// submitShow gets "2" here and "4" for the ads button below; nothing else differs
			// between the two calls.
			AdsRequester.submitShow(context, "2", couponShowCallback);
			break;
		case R.id.testSubmitAdsShow:
			AdsShowCallback adsShowCallback = new AdsShowCallback(this);
			AdsRequester.submitShow(context, "4", adsShowCallback);
			break;
		case R.id.testOthers:
			runParserChecks();
			break;
		case R.id.testImage1:
			// Logs the cache path for the URL only when CacheUtil returns one, then loads it; a
			// non-null drawable is set on imageView at once, otherwise imageView is left unchanged
			// here.
			String dir = CacheUtil.getCachePath(context,
					"http://ads.example/ads/image/ad1.png");
			if (dir != null)
				AdsLogger.debug(TAG, dir);
			BitmapDrawable drawable1 = imageLoader
					.loadDrawable("http://ads.example/ads/image/ad1.png",
							new ImageOneListener(TestAdsActivity.this));
			if (drawable1 != null)
				imageView.setImageDrawable(drawable1);
			break;
		case R.id.testImage2:
			// Only ad3 has a listener and is shown; ad2, ad4 and ad5 (twice) are requested with a
			// null listener, so this method never displays them.
			imageLoader.loadDrawable(
					"http://ads.example/ads/image/ad2.png", null);
			BitmapDrawable drawable3 = imageLoader
					.loadDrawable("http://ads.example/ads/image/ad3.png",
							new ImageTwoListener(TestAdsActivity.this));
			if (drawable3 != null)
				imageView.setImageDrawable(drawable3);
			imageLoader.loadDrawable(
					"http://ads.example/ads/image/ad4.png", null);
			imageLoader.loadDrawable(
					"http://ads.example/ads/image/ad5.png", null);
			imageLoader.loadDrawable(
					"http://ads.example/ads/image/ad5.png", null);
			break;
		case R.id.testcleanCache:
			// Passes only if the size reported right after cleaning is exactly 0.
			CacheUtil.cleanCache(context);
			int cacheSize = CacheUtil.getCacheSize(context);
			if (cacheSize == 0)
				resultView.setText("clean cache pass");
			else
				resultView.setText("clean cache fail");
			break;
		case R.id.testTrim:

			// Reports the size before and after trimCache and compares it with 4194304 (4 × 1024 ×
			// 1024), the figure labelled CACHE_THRESHOLD; a size equal to the threshold still
			// counts as success.
			result = "";
			cacheSize = CacheUtil.getCacheSize(context);
			result += "cacheSize=" + cacheSize + "CACHE_THRESHOLD="
					+ 4194304;
			CacheUtil.trimCache(context);
			cacheSize = CacheUtil.getCacheSize(context);
			result += "\n after trim:\n cacheSize=" + cacheSize;
			if (cacheSize <= 4194304)
				result += "\ntrim cache success";
			else
				result += "\ntrim cache failed";
			resultView.setText(result);

			break;
		case R.id.testGetImage:
			requestTestImage();
			break;
		case R.id.getAppActiveImage:
			requestAppActiveImage();
			break;
		default:
			break;
		}
	}
}
