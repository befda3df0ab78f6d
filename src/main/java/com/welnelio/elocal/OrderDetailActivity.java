/*
 * Shows one order's details and lets the user cancel it. onCreate reads the order id from the
 * launching Intent and starts GetDataTask, which fetches the order off the UI thread and fills the
 * text views. GetDataTask also stores the status id and the restaurant's POI id, which the click
 * handlers read later. CancelOrderTask uses the stored status to relabel the order after a
 * successful cancel. Both tasks share one progress-dialog field.
 */
package com.welnelio.elocal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.Order;
import com.welnelio.elocal.model.Result;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.util.LoginUtil;
import com.welnelio.elocal.view.CustomDialog;
import com.welnelio.elocal.view.MyProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private View mBtnCancelOrder;
	private ImageView mImgDiv2;
	private TextView mTvId, mTvName, mTvOrderTime, mTvMealTime, mTvNum,
			mTvUserName, mTvPhone, mTvNote, mTvStatus;
	/**
	 * Shared by GetDataTask and CancelOrderTask: each task's onPreExecute overwrites it and its
	 * onPostExecute dismisses whichever dialog it holds at that point.
	 */
	private MyProgressDialog mPd;
	private GetDataTask mGetDataTask;
	/**
	 * mOrderStatusId and mPoiId stay null until GetDataTask gets a successful reply; onClick and
	 * CancelOrderTask read them afterwards.
	 */
	private String mOrderId, mOrderStatusId, mPoiId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);

		Intent intent = getIntent();
		// Put here by OrderListActivity.onListItemClick; if the extra is absent the detail request
		// is sent with a null id.
		mOrderId = intent.getStringExtra("OrderId");

		View viewName = findViewById(R.id.viewName);
		viewName.setOnClickListener(this);
		mTvName = (TextView) findViewById(R.id.tvName);
		mTvId = (TextView) findViewById(R.id.tvId);
		mTvOrderTime = (TextView) findViewById(R.id.tvOrderTime);
		mTvMealTime = (TextView) findViewById(R.id.tvMealTime);
		mTvNum = (TextView) findViewById(R.id.tvNum);
		mTvUserName = (TextView) findViewById(R.id.tvUserName);
		mTvPhone = (TextView) findViewById(R.id.tvPhone);
		mTvNote = (TextView) findViewById(R.id.tvNote);
		mTvStatus = (TextView) findViewById(R.id.tvStatus);
		mImgDiv2 = (ImageView) findViewById(R.id.imgDiv2);
		mBtnCancelOrder = findViewById(R.id.btnCancelOrder);
		mBtnCancelOrder.setOnClickListener(this);

		// The warning does not stop the load; GetDataTask is started below whether or not a
		// network is available.
		if (!CommTools.isNetworkAvailable(mContext)) {
			CustomDialog
					.createDialog(mContext,
							mContext.getString(R.string.unavailablenetwork),
							mContext.getString(R.string.alert_dialog_button_ok))
					.show();
		}

		if (mGetDataTask != null
				&& mGetDataTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetDataTask.cancel(true);
		}
		mGetDataTask = new GetDataTask();
		mGetDataTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.viewName:
			// Passes the "DC"-prefixed restaurant id built in GetDataTask; before a successful
			// load this is still null.
			CommTools.startDetail(mContext, mPoiId);
			break;
		
		case R.id.btnCancelOrder:
			new CancelOrderTask().execute();
			break;

		default:
			break;
		}
	}

	/**
	 * Loads the order for mOrderId. A null reply or a result code other than "00" shows an error
	 * dialog whose OK button closes the activity.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, Order> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPd = MyProgressDialog
					.show(OrderDetailActivity.this, "查询中...");
		}

		@Override
		protected Order doInBackground(Void... params) {
			return Accessor.getOrderDetailsById(mContext, mOrderId);
		}

		@Override
		protected void onPostExecute(Order result) {
			super.onPostExecute(result);
			if (mPd != null && mPd.isShowing()) {
				mPd.dismiss();
			}

			if (result == null) {
				CustomDialog
						.createDialog(mContext, "对不起，查询失败，请稍后再试！",
								mContext.getString(R.string.alert_dialog_button_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).show();
			} else {
				// Only the result code "00" is treated as success; any other code, including null,
				// goes to the error branch below.
				if (result.result != null && result.result.equals("00")) {
					mPoiId = "DC" + result.restaurantId;
					mTvId.setText(result.orderId);
					mTvName.setText(result.restaurantName);
					// Server times come with seconds and are shown without them, e.g. 12:30:45
					// becomes 12:30.
					SimpleDateFormat sdf1 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat sdf2 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm");
					try {
						// If createTime is null or malformed, the exception skips the bookTime
						// line too, and both time views keep their layout text.
						Date d1 = sdf1.parse(result.createTime);
						mTvOrderTime.setText(sdf2.format(d1));
						d1 = sdf1.parse(result.bookTime);
						mTvMealTime.setText(sdf2.format(d1));
					} catch (ParseException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					if (result.bookPersonNum != null) {
						// Appends the person-count suffix; a null count clears the view instead of
						// showing "null".
						mTvNum.setText(result.bookPersonNum + "人");
					} else {
						mTvNum.setText("");
					}
					if (result.custName != null) {
						mTvUserName.setText(result.custName);
					} else {
						mTvUserName.setText("");
					}
					if (result.custTel != null) {
						mTvPhone.setText(result.custTel);
					} else {
						mTvPhone.setText("");
					}
					if (result.bookRequire != null) {
						mTvNote.setText(result.bookRequire);
					} else {
						mTvNote.setText("");
					}
					mOrderStatusId = result.orderStatus;
					String orderStatus = CommTools.getOrderStatusName(
							OrderDetailActivity.this, mOrderStatusId);
					if (orderStatus != null) {
						mTvStatus.setText(orderStatus);
					} else {
						mTvStatus.setText("");
					}

					// The cancel button and its divider are shown only for status "1" or "2";
					// every other status, including null, hides them.
					if (mOrderStatusId != null
							&& (mOrderStatusId.equals("1") || mOrderStatusId
									.equals("2"))) {
						mImgDiv2.setVisibility(View.VISIBLE);
						mBtnCancelOrder.setVisibility(View.VISIBLE);
					} else {
						mImgDiv2.setVisibility(View.GONE);
						mBtnCancelOrder.setVisibility(View.GONE);
					}
				} else {
					if (result.description != null
							&& !result.description.equals("")) {
						CustomDialog
								.createDialog(
										mContext,
										result.description,
										mContext.getString(R.string.alert_dialog_button_ok),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										}).show();
						// Returns so that only the server's own description is shown, not the
						// generic message below as well.
						return;
					}
					CustomDialog
							.createDialog(mContext, "对不起，查询失败，请稍后再试！",
									mContext.getString(R.string.alert_dialog_button_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									}).show();
				}
			}

		}
	}
	
	/**
	 * Sends the cancel request with the logged-in user's phone. Any failure only shows a dialog
	 * and leaves the screen as it is; the server's description is used when it is non-empty.
	 */
	private class CancelOrderTask extends AsyncTask<Void, Void, Result> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPd = MyProgressDialog
					.show(OrderDetailActivity.this, "取消中...");
		}

		@Override
		protected Result doInBackground(Void... params) {
			return Accessor.cancelOrder(mContext, mOrderId, LoginUtil.getUserPhone(mContext));
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (mPd != null && mPd.isShowing()) {
				mPd.dismiss();
			}

			if (result == null || result.result == null || !result.result.equals("00")) {
				String errorMsg = "对不起，操作失败，请稍后再试！";
				if (result != null && result.description!= null && !result.description.equals("")) {
					errorMsg = result.description;
				}
				CustomDialog
						.createDialog(mContext, errorMsg,
								mContext.getString(R.string.alert_dialog_button_ok)).show();
			} else {
				// After a successful cancel the button is hidden so the same order cannot be
				// cancelled again from this screen.
				mImgDiv2.setVisibility(View.GONE);
				mBtnCancelOrder.setVisibility(View.GONE);
				// Relabels from the status seen at load time: "1" shows the name for status "4",
				// "2" the name for "6"; any other value leaves the label unchanged.
				if (mOrderStatusId != null) {
					if (mOrderStatusId.equals("1")) {
						mTvStatus.setText(CommTools.getOrderStatusName(OrderDetailActivity.this, "4"));
					} else if (mOrderStatusId.equals("2")) {
						mTvStatus.setText(CommTools.getOrderStatusName(OrderDetailActivity.this, "6"));
					}
				}
				// RESULT_OK makes OrderListActivity.onActivityResult reload its list when this
				// screen closes.
				setResult(RESULT_OK);
			}

		}
	}

}
