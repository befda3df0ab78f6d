/*
 * Shows one coupon's details: its title, description, validity period, source, applicable stores
 * and picture. The coupon either comes complete in the "DataItem" extra or is fetched by the id in
 * "DataId" on a background task. setUI fills each view, writes empty text for missing fields, and
 * then reveals the content area. When fetching, the content stays hidden until the first returned
 * item is shown. If the fetch yields nothing, it stays hidden.
 */
package com.welnelio.elocal;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.imageloader.UrlImageViewHelper;
import com.welnelio.elocal.model.CouponItem;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.view.MyProgressDialog;

/**
 * 优惠券详情
 * 
 * 
 */
public class CouponActivity extends BaseActivity {

	private View mViewContent;
	private TextView mTvTitle, mTvContent, mTvTime, mTvSource, mTvStores;
	private ImageView mImgPic;

	private CouponItem mData;
	private String mDataId;
	private GetDataTask mGetDataTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		// A passed item takes precedence; the id is used only when no item was given.
		mData = (CouponItem) getIntent().getSerializableExtra("DataItem");
		mDataId = getIntent().getStringExtra("DataId");

		mTvTitle = (TextView) findViewById(R.id.tvTitle);
		mTvContent = (TextView) findViewById(R.id.tvContent);
		mTvTime = (TextView) findViewById(R.id.tvTime);
		mTvSource = (TextView) findViewById(R.id.tvSource);
		mTvStores = (TextView) findViewById(R.id.tvStores);
		mImgPic = (ImageView) findViewById(R.id.imgPic);
		mViewContent = findViewById(R.id.layoutContent);

		if (mData != null) {
			setUI();
		} else if (mDataId != null && !mDataId.equals("")) {
			// Content is hidden so half-filled views are not shown while loading.
			mViewContent.setVisibility(View.GONE);
			if (mGetDataTask != null && mGetDataTask.getStatus() != AsyncTask.Status.FINISHED) {
				mGetDataTask.cancel(true);
			}
			mGetDataTask = new GetDataTask();
			mGetDataTask.execute();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling alone leaves the loading dialog up, so it is dismissed here before the window
		// goes away.
		if (mGetDataTask != null) {
			mGetDataTask.cancel(true);
			if (mGetDataTask.dialog != null && mGetDataTask.dialog.isShowing()) {
				mGetDataTask.dialog.dismiss();
			}
		}
		super.onDestroy();
	}
	
	public static void start(Context context, CouponItem coupon) {
		Intent i = new Intent(context, CouponActivity.class);
		i.putExtra("DataItem", coupon);
		context.startActivity(i);
	}
	
	public static void start(Context context, String couponId) {
		// Same as the three-argument form without the new-task flag.
		start(context, couponId, false);
	}

	public static void start(Context context, String couponId, boolean newTaskFlags) {
		Intent i = new Intent(context, CouponActivity.class);
		i.putExtra("DataId", couponId);
		if (newTaskFlags) {
			// Lets callers whose context is not an activity start this screen.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(i);
	}

	private void setUI() {
		if (mData.title != null) {
			mTvTitle.setText(mData.title);
		} else {
			mTvTitle.setText("");
		}
		if (mData.description != null) {
			mTvContent.setText(mData.description);
		} else {
			mTvContent.setText("");
		}
		// The period is shown only when both dates are non-empty, as "start - end".
		if (mData.start_date != null && !mData.start_date.equals("") && mData.end_date != null
				&& !mData.end_date.equals("")) {
			mTvTime.setText(mData.start_date + " - " + mData.end_date);
		} else {
			mTvTime.setText("");
		}
		if (mData.source != null) {
			// The raw source value is converted to display text by CommTools.
			mTvSource.setText(CommTools.getCouponActiveSource(mContext, mData.source));
		} else {
			mTvSource.setText("");
		}
		if (mData.fit_biz != null) {
			mTvStores.setText(mData.fit_biz);
		} else {
			mTvStores.setText("");
		}
		if (mData.img_id != null && !mData.img_id.equals("")) {
			// Requests a 200×200 picture, with photo_activity as the placeholder.
			UrlImageViewHelper.setUrlDrawable(mImgPic, 
					Accessor.getPicUrl(mData.img_id, 200, 200), R.drawable.photo_activity);
		}
		mViewContent.setVisibility(View.VISIBLE);
	}

	private class GetDataTask extends AsyncTask<Void, Void, DataSet<CouponItem>> {

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = MyProgressDialog.show(mContext, "加载中...");
			// Back can close the loading dialog; this does not cancel the task, whose
			// onPostExecute still fills the views.
			dialog.setCancelable(true);
		}

		@Override
		protected DataSet<CouponItem> doInBackground(Void... params) {
			return Accessor.getCoupon(mContext, mDataId);
		}

		@Override
		protected void onPostExecute(DataSet<CouponItem> result) {
			super.onPostExecute(result);
			// Only the first item is used; a null or empty result leaves the content hidden.
			if (result != null && result.getList() != null && result.getList().size() > 0) {
				mData = result.getList().get(0);
				setUI();
			}
			// The dialog is closed whether or not data arrived.
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}
}
