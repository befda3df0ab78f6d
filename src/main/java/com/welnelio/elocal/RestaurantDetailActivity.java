/*
 * Shows one restaurant's details and lets the user book it. The base class fetches data through
 * getDataSet and hands it to updateUI, which switches feature labels on or off from "1" flags,
 * fills text fields only when they have content, and keeps the data in mData for booking. Tapping
 * the booking area opens RestaurantBookingActivity right away for a logged-in user. Otherwise it
 * first runs LoginActivity for a result, and on RESULT_OK it calls startSearch and then opens
 * booking.
 */
package com.welnelio.elocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.imageloader.UrlImageViewHelper;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.model.RestaurantInfo;
import com.welnelio.elocal.util.LoginUtil;

public class RestaurantDetailActivity extends DetailActivity<RestaurantInfo> {
	/**
	 * Request code for the login screen started before booking; onActivityResult matches on it.
	 */
	private static final int REQ_CODE_RESTAURANT_BOOKING_LOGIN = 3;

	private TextView mTvCard, mTvRoom, mTvStop, mTvDiscount, mTvSpecialtyDish,
			mTvBus, mTvOpenTime;
	private View mViewBooking;

	/**
	 * Null until updateUI has run; the booking intent reads restaurantId from it.
	 */
	private RestaurantInfo mData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.restaurant_detail);
		mTvCard = (TextView) findViewById(R.id.tvCard);
		mTvStop = (TextView) findViewById(R.id.tvStop);
		mTvRoom = (TextView) findViewById(R.id.tvRoom);
		mViewBooking = findViewById(R.id.layoutBooking);
		mTvDiscount = (TextView) findViewById(R.id.tvDiscount);
		mTvSpecialtyDish = (TextView) findViewById(R.id.tvSpecialDish);
		mTvBus = (TextView) findViewById(R.id.tvBus);
		mTvOpenTime = (TextView) findViewById(R.id.tvOpenTime);

		mViewBooking.setOnClickListener(this);

		// The layout and view fields are set up before the base class's onCreate runs.
		super.onCreate(savedInstanceState);
	}

	public static void start(Context context, String poiId) {
		start(context, poiId, false);
	}

	public static void start(Context context, String poiId, boolean newTaskFlags) {
		Intent intent = new Intent(context, RestaurantDetailActivity.class);
		intent.putExtra("POI_ID", poiId);
		if (newTaskFlags) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * The context must be an Activity, because it is cast for startActivityForResult.
	 */
	public static void startForResult(Context context, String poiId,
			int requestCode) {
		Intent intent = new Intent(context, RestaurantDetailActivity.class);
		intent.putExtra("POI_ID", poiId);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	@Override
	protected DataSet<RestaurantInfo> getDataSet(String dataId) {
		return Accessor.getRestaurantDetail(mContext, dataId);
	}

	@Override
	protected void updateUI(RestaurantInfo data) {
		mData = data;

		if (data.isSupportCard != null && data.isSupportCard.equals("1")) {
			mTvCard.setVisibility(View.VISIBLE);
		} else {
			mTvCard.setVisibility(View.GONE);
		}

		if (data.isParking != null && data.isParking.equals("1")) {
			mTvStop.setVisibility(View.VISIBLE);
		} else {
			mTvStop.setVisibility(View.GONE);
		}

		if (data.isReserveRoom != null && data.isReserveRoom.equals("1")) {
			mTvRoom.setVisibility(View.VISIBLE);
		} else {
			mTvRoom.setVisibility(View.GONE);
		}

		// Empty or null text keeps whatever the layout already shows.
		if (data.specialty != null && !data.specialty.equals("")) {
			mTvSpecialtyDish.setText(data.specialty);
		}

		if (data.trafficRoute != null && !data.trafficRoute.equals("")) {
			mTvBus.setText(data.trafficRoute);
		}

		if (data.businessTime != null && !data.businessTime.equals("")) {
			mTvOpenTime.setText(data.businessTime);
		}

		// The booking area is shown only when opFlag is "1". The discount is then shown unless it
		// is null or "100".
		if (data.opFlag != null && data.opFlag.equals("1")) {
			mViewBooking.setVisibility(View.VISIBLE);
			if (data.discount != null && !data.discount.equals("100")) {
				// The value is read in tenths of a 折 unit: "85" becomes 85 / 10.0 = 8.5, shown as
				// "8.5折".
				int discount = Integer.parseInt(data.discount);
				mTvDiscount.setText(discount / 10.0 + "折");
			} else {
				mTvDiscount.setVisibility(View.GONE);
			}
		} else {
			mViewBooking.setVisibility(View.GONE);
		}

		if (data.imageId != null && !data.imageId.equals("")) {
			// The picture is requested at 200 by 200, with photo_poi as the placeholder.
			UrlImageViewHelper.setUrlDrawable(mImgPic, Accessor
					.getRestaurantPicUrl(data.imageId, 200, 200),
					R.drawable.photo_poi);
		}
	}

	private void startRestaurantBooking() {
		Intent bookingIntent = new Intent(mContext,
				RestaurantBookingActivity.class);
		// Before data arrives, no restaurantId extra is added, and the booking screen then reads
		// null.
		if (mData != null) {
			bookingIntent.putExtra("restaurantId", mData.restaurantId);
		}
		startActivity(bookingIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_CODE_RESTAURANT_BOOKING_LOGIN:
			if (resultCode == Activity.RESULT_OK) {
				// After a successful login, startSearch is called and then booking opens. A
				// cancelled login leaves the screen as it was.
				startSearch();
				startRestaurantBooking();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layoutBooking:
			// Guests must log in first; booking then continues through onActivityResult.
			if (LoginUtil.isLogin(mContext)) {
				startRestaurantBooking();
			} else {
				startActivityForResult(
						new Intent(this, LoginActivity.class),
						REQ_CODE_RESTAURANT_BOOKING_LOGIN);
			}
			break;
		default:
			break;
		}
	}
}
