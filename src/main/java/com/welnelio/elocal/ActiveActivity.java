/*
 * Shows the details of one promotional activity: title, description, date range, source,
 * applicable stores and a picture. Callers open it through the start helpers. They pass either a
 * full ActiveItem, which is shown at once, or only its id. With an id, GetDataTask fetches the
 * item while a progress dialog is up, and the content stays hidden until setUI fills it.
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
import com.welnelio.elocal.model.ActiveItem;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.view.MyProgressDialog;

/**
 * 优惠活动信息详情
 */
public class ActiveActivity extends BaseActivity {

	private TextView mTvTitle;
	private TextView mTvContent;
	private TextView mTvTime;
	private TextView mTvSource;
	private TextView mTvStores;
	private ImageView mImgPic;
	private View mViewContent;

	private ActiveItem mData;
	private String mDataId;
	private GetDataTask mGetDataTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active);
		// A passed-in item takes precedence, and the id is used only when no item came with the
		// intent; with neither, nothing is loaded or filled in.
		mData = (ActiveItem) getIntent().getSerializableExtra("DataItem");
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
			// Hidden so that empty fields are not shown while loading; setUI makes it visible once
			// data arrives.
			mViewContent.setVisibility(View.GONE);
			if (mGetDataTask != null
					&& mGetDataTask.getStatus() != AsyncTask.Status.FINISHED) {
				mGetDataTask.cancel(true);
			}
			mGetDataTask = new GetDataTask();
			mGetDataTask.execute();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling keeps a late result from reaching setUI after the activity is gone. The
		// dialog is dismissed here because a cancelled AsyncTask does not run onPostExecute.
		if (mGetDataTask != null) {
			mGetDataTask.cancel(true);
			if (mGetDataTask.dialog != null && mGetDataTask.dialog.isShowing()) {
				mGetDataTask.dialog.dismiss();
			}
		}
		super.onDestroy();
	}

	public static void start(Context context, ActiveItem active) {
		Intent i = new Intent(context, ActiveActivity.class);
		i.putExtra("DataItem", active);
		context.startActivity(i);
	}

	public static void start(Context context, String activeId) {
		start(context, activeId, false);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed when the given context is not an Activity, for example the
	 * application or a service.
	 */
	public static void start(Context context, String activeId, boolean newTaskFlags) {
		Intent i = new Intent(context, ActiveActivity.class);
		i.putExtra("DataId", activeId);
		if(newTaskFlags){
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
		// The range is shown only when both dates are non-empty, so start "A" and end "B" give "A
		// - B". If either date is missing, the whole line is blank.
		if (mData.start_date != null && !mData.start_date.equals("")
				&& mData.end_date != null && !mData.end_date.equals("")) {
			mTvTime.setText(mData.start_date + " - " + mData.end_date);
		} else {
			mTvTime.setText("");
		}
		if (mData.source != null) {
			mTvSource.setText(CommTools.getCouponActiveSource(mContext,
					mData.source));
		} else {
			mTvSource.setText("");
		}
		if (mData.fit_biz != null) {
			mTvStores.setText(mData.fit_biz);
		} else {
			mTvStores.setText("");
		}
		// The picture is requested at 200 by 200 with a placeholder drawable; without an image id
		// the view keeps what the layout gives it.
		if (mData.img_id != null && !mData.img_id.equals("")) {
			UrlImageViewHelper.setUrlDrawable(
					mImgPic,
					Accessor.getPicUrl(mData.img_id, 200, 200),
					R.drawable.photo_activity);
		}

		mViewContent.setVisibility(View.VISIBLE);
	}

	private class GetDataTask extends AsyncTask<Void, Void, DataSet<ActiveItem>> {

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = MyProgressDialog.show(mContext, "加载中...");
			dialog.setCancelable(true);
		}

		@Override
		protected DataSet<ActiveItem> doInBackground(Void... params) {
			return Accessor.getActive(mContext, mDataId);
		}

		@Override
		protected void onPostExecute(DataSet<ActiveItem> result) {
			super.onPostExecute(result);
			// Only the first element of the list is used. A null or empty result leaves the
			// content hidden, but the dialog is still dismissed below.
			if (result != null && result.getList() != null
					&& result.getList().size() > 0) {
				mData = result.getList().get(0);
				setUI();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		}

	}

}
