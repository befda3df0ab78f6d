/*
 * Collects a restaurant reservation, checks it and sends it to the server as a createOrder
 * request. onCreate fills in name, phone and sex from the logged-in user or, for a guest, from
 * saved preferences. The date and time pickers write into the shared Calendar mDateTime, and both
 * labels and the submitted bookTime are formatted from it. Pressing OK runs the checks in order
 * and starts SendDataTask, which reads the form, posts it, and then either shows the order id and
 * closes the screen or reports failure. A guest's details are saved after a successful order, so
 * the next booking starts filled in.
 */
package com.welnelio.elocal;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.model.OrderInfo;
import com.welnelio.elocal.model.UserInfo;
import com.welnelio.elocal.util.LoginUtil;
import com.welnelio.elocal.view.CustomDialog;
import com.welnelio.elocal.view.MyProgressDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class RestaurantBookingActivity extends BaseActivity implements
		View.OnClickListener {
	private SendDataTask mSendDataTask;
	/**
	 * The single booking moment: it is set to now in onCreate, changed only by the picker
	 * callbacks, and read by the past-time check and by the request.
	 */
	private Calendar mDateTime;

	private SimpleDateFormat mDateSdf;
	private SimpleDateFormat mTimeSdf;
	private TextView mTvDate;
	private TextView mTvTime;
	private View mViewPhone;
	private EditText mEtName, mEtNote, mEtNum, mEtPhone;
	private Button mBtnOK, mBtnSex;

	/**
	 * One index into both mSexArray (the label shown) and mSexCodeArray (the code sent), so the
	 * two arrays must list their entries in the same order.
	 */
	private int mSexIndex = 0;
	private String[] mSexArray;
	private String[] mSexCodeArray;
	/**
	 * Null when the caller put no restaurantId extra in the intent; it is sent as is.
	 */
	private String mRestaurantId;

	/**
	 * Ids passed to showDialog and removeDialog and matched in onCreateDialog.
	 */
	private final int DATE_ID = 0, TIME_ID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaurant_booking);

		mRestaurantId = getIntent().getStringExtra("restaurantId");
		mDateTime = Calendar.getInstance();

		mDateSdf = new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.CHINA);
		mTimeSdf = new SimpleDateFormat("HH:mm", Locale.CHINA);

		mSexArray = getResources().getStringArray(R.array.booking_sex_items);
		mSexCodeArray = getResources().getStringArray(
				R.array.booking_sex_code_items);

		mTvDate = (TextView) findViewById(R.id.tvDate);
		mTvTime = (TextView) findViewById(R.id.tvTime);
		mEtName = (EditText) findViewById(R.id.etName);
		mEtNote = (EditText) findViewById(R.id.etNote);
		mEtNum = (EditText) findViewById(R.id.etNum);
		mEtPhone = (EditText) findViewById(R.id.etPhone);
		mBtnOK = (Button) findViewById(R.id.btnOK);
		mBtnSex = (Button) findViewById(R.id.btnSex);
		mViewPhone = findViewById(R.id.layoutPhone);

		// Both labels start at the moment the screen opened, including its seconds and
		// milliseconds.
		mTvDate.setText(mDateSdf.format(mDateTime.getTime()));
		mTvTime.setText(mTimeSdf.format(mDateTime.getTime()));

		String name = null;
		String phone = null;
		// Logged-in user data takes precedence; saved preferences are used only when there is no
		// usable login.
		if (LoginUtil.isLogin(mContext)
				&& LoginUtil.getUserInfo(mContext) != null) {
			UserInfo userInfo = LoginUtil.getUserInfo(mContext);
			name = userInfo.realname;
			phone = userInfo.phone;
			// A sex value of "0" selects index 1; any other value leaves the default index 0.
			if (userInfo.sex.equals("0")) {
				mSexIndex = 1;
			}
		} else {
			SharedPreferences spf = PreferenceManager
					.getDefaultSharedPreferences(mContext);
			name = spf.getString("customer_name", null);
			phone = spf.getString("customer_phone_number", null);
			// These keys are the ones onPostExecute writes after a guest's successful order.
			mSexIndex = spf.getInt("customer_sex_index", 0);
		}
		if (name != null) {
			mEtName.setText(name);
			// Moves the cursor to the end of the filled-in text.
			mEtName.setSelection(mEtName.getText().length());
		}
		if (phone != null) {
			mEtPhone.setText(phone);
			mEtPhone.setSelection(mEtPhone.getText().length());
		}
		mBtnSex.setText(mSexArray[mSexIndex]);

		mViewPhone.setOnClickListener(this);
		mTvDate.setOnClickListener(this);
		mTvTime.setOnClickListener(this);
		mBtnSex.setOnClickListener(this);
		mBtnOK.setOnClickListener(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DATE_ID:
			dialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Changes only year, month and day, so the chosen hour and minute
							// stay.
							mDateTime.set(year, monthOfYear, dayOfMonth);
							mTvDate.setText(mDateSdf.format(mDateTime
									.getTime()));
						}
					}, mDateTime.get(Calendar.YEAR),
					mDateTime.get(Calendar.MONTH),
					mDateTime.get(Calendar.DAY_OF_MONTH));
			break;
		case TIME_ID:
			dialog = new TimePickerDialog(mContext,
					new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							// Hour and minute are replaced, but the seconds and milliseconds
							// captured when the screen opened remain.
							mDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
							mDateTime.set(Calendar.MINUTE, minute);
							mTvTime.setText(mTimeSdf.format(mDateTime
									.getTime()));
						}
					}, mDateTime.get(Calendar.HOUR_OF_DAY),
					mDateTime.get(Calendar.MINUTE), true);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutPhone:
			Intent phoneBookIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:118114"));
			startActivity(phoneBookIntent);
			break;
		case R.id.btnOK:
			// Only the first failing check shows a toast. The name is trimmed, so a name made only
			// of spaces is rejected, while the phone and person count are not trimmed.
			if (mEtPhone.getText().toString().equals("")) {
				Toast.makeText(mContext, "电话不能为空！", Toast.LENGTH_LONG).show();
			} else if (mTvDate.getText().toString().equals("")) {
				Toast.makeText(mContext, "日期不能为空！", Toast.LENGTH_LONG).show();
			} else if (mTvTime.getText().toString().equals("")) {
				Toast.makeText(mContext, "时间不能为空！", Toast.LENGTH_LONG).show();
			} else if (mEtNum.getText().toString().equals("")) {
				Toast.makeText(mContext, "人数不能为空！", Toast.LENGTH_LONG).show();
			} else if (mEtName.getText().toString().trim().equals("")) {
				Toast.makeText(mContext, "姓名不能为空！", Toast.LENGTH_LONG).show();
			} else if (mDateTime.getTimeInMillis() < System
					.currentTimeMillis()) {
				Toast.makeText(mContext, "订单时间不能早于当前时间！", Toast.LENGTH_LONG)
						.show();
			} else {
				// An unfinished earlier submission is cancelled, so its onPostExecute does not run
				// and only the newest request shows a result.
				if (mSendDataTask != null) {
					if (mSendDataTask.getStatus() != AsyncTask.Status.FINISHED) {
						mSendDataTask.cancel(true);
					}
				}
				mSendDataTask = new SendDataTask();
				mSendDataTask.execute();
			}
			break;
		case R.id.tvDate:
			// showDialog reuses a cached dialog for an id. Removing it first makes onCreateDialog
			// build a new picker that starts from the current mDateTime.
			removeDialog(DATE_ID);
			showDialog(DATE_ID);
			break;
		case R.id.tvTime:
			removeDialog(TIME_ID);
			showDialog(TIME_ID);
			break;
		case R.id.btnSex:
			// The chosen row index becomes mSexIndex, which also selects the code sent in the
			// request.
			new AlertDialog.Builder(mContext).setTitle("请选择性别")
					.setItems(mSexArray, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mSexIndex = which;
							mBtnSex.setText(mSexArray[which]);
							dialog.dismiss();
						}
					}).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending submission when the screen goes away, so its callback does not run
		// against a destroyed activity.
		if (mSendDataTask != null) {
			mSendDataTask.cancel(true);
		}
	}

	private class SendDataTask extends AsyncTask<Void, Void, DataSet<OrderInfo>> {
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = MyProgressDialog.show(mContext, "提交中...");
			// Back can close the progress dialog, but this does not cancel the task.
			dialog.setCancelable(true);
		}

		@Override
		protected DataSet<OrderInfo> doInBackground(Void... params) {
			HashMap<String, String> hashParams = Accessor.getCommonParams();
			hashParams.put("serviceName", "orderApiService");
			hashParams.put("method", "createOrder");
			// userId and custId are sent only when a user is logged in and user info exists; a
			// guest order carries only the form fields.
			if (LoginUtil.isLogin(mContext)) {
				if (LoginUtil.getUserInfo(mContext) != null) {
					hashParams.put("userId",
							LoginUtil.getUserInfo(mContext).muid);
					hashParams.put("custId",
							LoginUtil.getUserInfo(mContext).custId);
				}
			}
			hashParams.put("restaurantId", mRestaurantId);
			hashParams.put("custName", mEtName.getText().toString());
			hashParams.put("custTel", mEtPhone.getText().toString());
			hashParams.put("isSendInvite", "0");
			hashParams.put("custSex", mSexCodeArray[mSexIndex]);
			// bookTime is sent with seconds, for example 2-digit fields like yyyy-MM-dd 19:30:27
			// if the seconds from opening were 27.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.CHINA);
			hashParams.put("bookTime", sdf.format(mDateTime.getTime()));
			hashParams.put("bookPersonNum", mEtNum.getText().toString());
			hashParams.put("bookRequire", mEtNote.getText().toString());
			hashParams.put("custAffirmWay", "0");
			hashParams.put("orderSource", "4");
			return Accessor.addRestaurantOrder(mContext, hashParams);
		}

		@Override
		protected void onPostExecute(DataSet<OrderInfo> result) {
			super.onPostExecute(result);
			if (result != null) {
				// Success needs code "00" and at least one order in the list; only the first
				// order's id is shown.
				if (result.getResultCode() != null
						&& result.getResultCode().equals("00")
						&& result.getList() != null
						&& result.getList().size() > 0) {
					// Only guests have their entered details saved, under the same keys onCreate
					// reads.
					if (!LoginUtil.isLogin(mContext)) {
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(mContext);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("customer_name", mEtName.getText()
								.toString());
						editor.putInt("customer_sex_index", mSexIndex);
						editor.putString("customer_phone_number", mEtPhone
								.getText().toString());
						editor.commit();
					}
					CustomDialog.createDialog(
							mContext,
							"您的订单号："
									+ result.getList().get(0).getOrderId()
									+ "\n\n感谢您使用号码百事通订餐服务，我们将在商家营业时间内与餐馆确认您的订单，确认结果将以短信方式通知您！",
							"确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming the success dialog closes the booking screen.
									finish();
								}
							}).show();
				} else {
					CustomDialog.createDialog(mContext, "下订单失败,请稍候再试!",
							"确定", null).show();
				}
			}
			// When the result is null, no message is shown; the progress dialog is closed in every
			// case.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}
}
