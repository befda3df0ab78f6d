/*
 * Shows the detail screen for one item loaded by the id in the launching intent, leaving the fetch
 * and any extra rendering to subclasses through getDataSet and updateUI. onCreate binds the views
 * and starts GetDataTask. When that task returns a non-empty set, its first element becomes mData,
 * the follow, share and check-error helpers are built, setUI fills the shared fields, and
 * GetCommentTask loads at most three comments. Clicks lead to comment writing (through login first
 * when needed), the full comment list, route, dialer, micro site, coupons and activities. Login
 * results come back through onActivityResult, which reloads the detail and, for comment writing
 * and error checks, resumes the action that needed the login.
 */
package com.welnelio.elocal;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welnelio.elocal.adapter.DetailCommentListAdapter;
import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.DataSet;
import com.welnelio.elocal.model.LbsItem;
import com.welnelio.elocal.model.UserComment;
import com.welnelio.elocal.model.UserCommentResult;
import com.welnelio.elocal.util.DetailCheckError;
import com.welnelio.elocal.util.DetailFollow;
import com.welnelio.elocal.util.DetailShare;
import com.welnelio.elocal.util.LoginUtil;
import com.welnelio.elocal.view.MyProgressDialog;

import java.util.List;

/**
 * Wherever fields are read, mData is cast to LbsItem, so each subclass's T must be LbsItem or a
 * subtype of it.
 */
public abstract class DetailActivity<T> extends BaseActivity implements
		View.OnClickListener {

	private static final int REQ_CODE_WRITE_COMMENTS = 1;// 我要写评论
	private static final int REQ_CODE_WRITE_COMMENTS_LOGIN = 2;// 先登录再写评论

	protected ImageView mImgPic;
	private TextView mTvName, mTvType, mTvDistance, mTvAddress, mTvPhone,
			mTvPromotion1, mTvPromotion2, mTvActive1, mTvActive2, mTvIntroduce;
	private View mViewAddress, mViewPhone, mViewPromotion1, mViewPromotion2,
			mViewActive1, mViewActive2, mViewCommentMore, mViewPromotionActive,
			mViewContent, mViewComment, mViewMicroSite;
	private ImageView mImgPhoneDivider, mImgPromotion2Divider,
			mImgActive1Divider, mImgActive2Divider, mImgCommentMore;
	private ListView mLvComment;
	private TextView mTvCommentNotice;

	/**
	 * At most one task of each kind is tracked, and starting a new one first cancels the previous
	 * one if it has not finished.
	 */
	private GetDataTask mGetDataTask;
	private GetCommentTask mGetCommentTask;
	/**
	 * Null until the first successful load. The address, phone, micro-site, coupon and activity
	 * click handlers cast and read it without a null check, so they expect a load to have finished
	 * first.
	 */
	private T mData;
	private String mDataId;
	private DetailFollow mDetailFollow;
	private DetailCheckError mDetailCheckError;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Passed unchanged to getDataSet, to the comment query, to the comment-writing screen and
		// to the full comment list.
		mDataId = getIntent().getStringExtra("POI_ID");

		mViewComment = findViewById(R.id.layoutComment);

		mViewContent = findViewById(R.id.layoutContent);

		mTvName = (TextView) findViewById(R.id.tvName);
		mImgPic = (ImageView) findViewById(R.id.imgPic);
		mTvType = (TextView) findViewById(R.id.tvType);
		mTvDistance = (TextView) findViewById(R.id.tvDistance);
		mTvAddress = (TextView) findViewById(R.id.tvAddress);
		mTvPhone = (TextView) findViewById(R.id.tvPhone);
		mViewAddress = findViewById(R.id.layoutAddress);
		mViewPhone = findViewById(R.id.layoutPhone);

		mTvPromotion1 = (TextView) findViewById(R.id.tvPromotion1);
		mTvPromotion2 = (TextView) findViewById(R.id.tvPromotion2);
		mViewPromotion1 = findViewById(R.id.layoutPromotion1);
		mViewPromotion2 = findViewById(R.id.layoutPromotion2);

		mTvActive1 = (TextView) findViewById(R.id.tvActive1);
		mTvActive2 = (TextView) findViewById(R.id.tvActive2);
		mViewActive1 = findViewById(R.id.layoutActive1);
		mViewActive2 = findViewById(R.id.layoutActive2);

		mTvIntroduce = (TextView) findViewById(R.id.tvIntroduce);

		// find dividers
		mImgPhoneDivider = (ImageView) findViewById(R.id.imgPhoneDivider);
		mImgPromotion2Divider = (ImageView) findViewById(R.id.imgPromotion2Divider);
		mImgActive1Divider = (ImageView) findViewById(R.id.imgActive1Divider);
		mImgActive2Divider = (ImageView) findViewById(R.id.imgActive2Divider);

		mViewCommentMore = findViewById(R.id.layoutCommentMore);
		mViewPromotionActive = findViewById(R.id.layoutPromotionActive);
		mLvComment = (ListView) findViewById(R.id.lvComment);
		mImgCommentMore = (ImageView) findViewById(R.id.imgCommentMore);
		mTvCommentNotice = (TextView) findViewById(R.id.tvCommentNotice);
		mViewMicroSite = findViewById(R.id.layoutMicroSite);

		// layoutCommentMore also gets this listener here. GetCommentTask later reattaches it or
		// removes it, depending on whether any comments came back.
		mViewComment.setOnClickListener(this);
		mViewAddress.setOnClickListener(this);
		mViewPhone.setOnClickListener(this);
		mViewPromotion1.setOnClickListener(this);
		mViewPromotion2.setOnClickListener(this);
		mViewActive1.setOnClickListener(this);
		mViewActive2.setOnClickListener(this);
		mViewCommentMore.setOnClickListener(this);
		mViewMicroSite.setOnClickListener(this);

		// Loading starts at once, and mViewContent is made visible only after a load succeeds.
		startSearch();
	}

	/**
	 * A running load is cancelled with interruption, so its onPostExecute is skipped and only the
	 * newest task's result reaches the UI.
	 */
	protected void startSearch() {
		if (mGetDataTask != null
				&& mGetDataTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetDataTask.cancel(true);
		}
		mGetDataTask = new GetDataTask();
		mGetDataTask.execute();
	}

	/**
	 * Null text fields keep whatever text the layout already shows. The phone row and its divider
	 * are hidden when tel is null or empty. Promotion and activity rows are only ever made visible
	 * here and are never hidden again. At most two coupons and two activities are shown: for
	 * example, three coupons and no activities make the block and both coupon rows visible and
	 * leave the activity rows as they are in the layout.
	 */
	private void setUI(LbsItem data) {
		if (data.name != null) {
			mTvName.setText(data.name);
		}
		if (data.typeName != null) {
			mTvType.setText(data.typeName);
		}
		if (data.distance != null) {
			mTvDistance.setText(data.distance);
		}
		if (data.addr != null) {
			mTvAddress.setText(data.addr);
		}
		if (data.tel != null && !data.tel.equals("")) {
			mTvPhone.setText(data.tel);
		} else {
			mViewPhone.setVisibility(View.GONE);
			mImgPhoneDivider.setVisibility(View.GONE);
		}
		if (data.introduce != null && !data.introduce.equals("")) {
			mTvIntroduce.setText(data.introduce);
		}

		if (data.microUrl != null && !data.microUrl.equals("")) {
			mViewMicroSite.setVisibility(View.VISIBLE);
		} else {
			mViewMicroSite.setVisibility(View.GONE);
		}

		if ((data.couponList != null && data.couponList.size() > 0)
				|| (data.activeList != null && data.activeList.size() > 0)) {
			mViewPromotionActive.setVisibility(View.VISIBLE);
			if (data.couponList != null && data.couponList.size() > 0) {
				mViewPromotion1.setVisibility(View.VISIBLE);
				mTvPromotion1.setText(data.couponList.get(0).title);
				if (data.couponList.size() > 1) {
					mViewPromotion2.setVisibility(View.VISIBLE);
					mImgPromotion2Divider.setVisibility(View.VISIBLE);
					mTvPromotion2.setText(data.couponList.get(1).title);
				}
			}

			if (data.activeList != null && data.activeList.size() > 0) {
				mViewActive1.setVisibility(View.VISIBLE);
				mImgActive1Divider.setVisibility(View.VISIBLE);
				mTvActive1.setText(data.activeList.get(0).title);
				if (data.activeList.size() > 1) {
					mViewActive2.setVisibility(View.VISIBLE);
					mImgActive2Divider.setVisibility(View.VISIBLE);
					mTvActive2.setText(data.activeList.get(1).title);
				}
			}
		}
	}

	/**
	 * poiName is added only once mData has loaded. The result comes back to onActivityResult under
	 * REQ_CODE_WRITE_COMMENTS.
	 */
	private void startWriteComment() {
		Intent commentIntent = new Intent(mContext, CommentAddActivity.class);
		commentIntent.putExtra("poiId", mDataId);
		if (mData != null)
			commentIntent.putExtra("poiName", ((LbsItem) mData).name);
		startActivityForResult(commentIntent, REQ_CODE_WRITE_COMMENTS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The logins that DetailFollow and DetailCheckError ask for both reload the detail. The
		// check-error case also relies on mDetailCheckError, which is set only by a successful load.
		switch (requestCode) {
		case REQ_CODE_WRITE_COMMENTS:
			// A posted comment refreshes only the comment preview, replacing any comment load
			// still running, and the detail itself is not reloaded.
			if (resultCode == RESULT_OK) {
				if (mGetCommentTask != null
						&& mGetCommentTask.getStatus() != AsyncTask.Status.FINISHED) {
					mGetCommentTask.cancel(true);
				}
				mGetCommentTask = new GetCommentTask();
				mGetCommentTask.execute();
			}
			break;
		case REQ_CODE_WRITE_COMMENTS_LOGIN:
			if (resultCode == RESULT_OK) {
				// The comment screen opens straight away without waiting for the reload, so
				// poiName comes from whatever mData holds at that moment.
				startSearch();
				startWriteComment();
			}
			break;
		case DetailFollow.REQ_CODE_FAVORITES_ADD_LOGIN:
			if (resultCode == RESULT_OK) {
				startSearch();
			}
			break;
		case DetailCheckError.REQ_CODE_CHECK_ERROR_LOGIN:
			if (resultCode == RESULT_OK) {
				startSearch();
				mDetailCheckError.startCheckError();
			}
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutComment: {
			// When the user is not logged in, the result arrives as REQ_CODE_WRITE_COMMENTS_LOGIN,
			// and onActivityResult then opens the comment screen.
			if (LoginUtil.isLogin(mContext)) {
				startWriteComment();
			} else {
				startActivityForResult(
						new Intent(this, LoginActivity.class),
						REQ_CODE_WRITE_COMMENTS_LOGIN);
			}
			break;
		}
		case R.id.layoutCommentMore: {
			DetailCommentListActivity.start(mContext, mDataId);
			break;
		}
		case R.id.layoutAddress: {
			RouteActivity.start(mContext, (LbsItem) mData);
			break;
		}
		case R.id.layoutPhone: {

			// ACTION_DIAL only fills in the number in the dialer and does not place the call.
			Intent dialIntent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + ((LbsItem) mData).tel));
			startActivity(dialIntent);

			break;
		}
		case R.id.layoutMicroSite: {
			Intent microSiteIntent = new Intent(this, WebViewActivity.class);
			microSiteIntent.putExtra("url",
					((LbsItem) mData).microUrl);
			microSiteIntent.putExtra("title", "商家微站");
			startActivity(microSiteIntent);
			break;
		}
		case R.id.layoutPromotion1: {
			// Each coupon and activity row checks the list size again before indexing, using the
			// same limit of two entries as setUI.
			if (((LbsItem) mData).couponList != null
					&& ((LbsItem) mData).couponList.size() > 0) {
				CouponActivity.start(mContext, ((LbsItem) mData).couponList
						.get(0));
			}
			break;
		}
		case R.id.layoutPromotion2: {
			if (((LbsItem) mData).couponList != null
					&& ((LbsItem) mData).couponList.size() > 1) {
				CouponActivity.start(mContext, ((LbsItem) mData).couponList
						.get(1));
			}
			break;
		}
		case R.id.layoutActive1: {
			if (((LbsItem) mData).activeList != null
					&& ((LbsItem) mData).activeList.size() > 0) {
				ActiveActivity.start(mContext, ((LbsItem) mData).activeList
						.get(0));
			}
			break;
		}
		case R.id.layoutActive2: {
			if (((LbsItem) mData).activeList != null
					&& ((LbsItem) mData).activeList.size() > 1) {
				ActiveActivity.start(mContext, ((LbsItem) mData).activeList
						.get(1));
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Queries the comments for mDataId, with an empty string as the second argument, and fills the
	 * preview list. While it loads, the list is hidden and a loading notice is shown.
	 */
	private class GetCommentTask extends
			AsyncTask<Void, Void, UserCommentResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mTvCommentNotice.setText("加载中...");
			mLvComment.setVisibility(View.GONE);
		}

		@Override
		protected UserCommentResult doInBackground(Void... params) {

			return Accessor.selectProdBizCommentList(mContext, "", mDataId);
		}

		@Override
		protected void onPostExecute(UserCommentResult result) {
			super.onPostExecute(result);
			if (result != null && result.datalist != null
					&& result.datalist.size() > 0) {
				List<UserComment> data = result.datalist;
				// subList gives a view of the first three entries: for seven comments, only
				// entries 0, 1 and 2 reach the adapter.
				if (data.size() > 3) {
					data = data.subList(0, 3);
				}
				DetailCommentListAdapter adapter = new DetailCommentListAdapter(
						mContext, data);
				mLvComment.setAdapter(adapter);
				mTvCommentNotice.setVisibility(View.GONE);
				mImgCommentMore.setVisibility(View.VISIBLE);
				// The "more" row is clickable only while comments exist. The empty branch removes
				// its listener, so the full list cannot be opened when there are no comments.
				mViewCommentMore.setOnClickListener(DetailActivity.this);
				mLvComment.setVisibility(View.VISIBLE);
			} else {
				mTvCommentNotice.setText("暂时没有用户评论");
				mViewCommentMore.setOnClickListener(null);
			}
		}

	}

	/**
	 * Shows a cancelable progress dialog while getDataSet runs on the background thread, and
	 * dismisses the dialog whatever the result.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, DataSet<T>> {

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = MyProgressDialog.show(mContext, "加载中...");
			dialog.setCancelable(true);
		}

		@Override
		protected DataSet<T> doInBackground(Void... params) {
			return getDataSet(mDataId);
		}

		@Override
		protected void onPostExecute(DataSet<T> result) {
			super.onPostExecute(result);
			// A null or empty result leaves the screen unchanged: mData, the helpers and the
			// comment preview are not touched.
			if (result != null && result.getList() != null
					&& result.getList().size() > 0) {
				mData = result.getList().get(0);
				// 显示收藏和分享
				mDetailFollow = new DetailFollow(mContext, mDataId);
				LbsItem data = ((LbsItem) mData);
				// The item is marked as a favorite only when favoriteFlag equals "1"; any other
				// value or null leaves DetailFollow at its default state.
				if (data.favoriteFlag != null && data.favoriteFlag.equals("1")) {
					mDetailFollow.setFavorite(true);
				}
				new DetailShare(mContext, data);

				mDetailCheckError = new DetailCheckError(mContext, data);

				setUI(data);
				// updateUI runs after setUI with the same item, so subclass code can override the
				// shared fields.
				updateUI(mData);
				mViewContent.setVisibility(View.VISIBLE);

				// Comments load only after a successful detail load, and a newer load replaces any
				// comment load still running.
				if (mGetCommentTask != null
						&& mGetCommentTask.getStatus() != AsyncTask.Status.FINISHED) {
					mGetCommentTask.cancel(true);
				}
				mGetCommentTask = new GetCommentTask();
				mGetCommentTask.execute();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * Called on GetDataTask's background thread with mDataId, which may be null if the intent
	 * lacked the extra.
	 */
	protected abstract DataSet<T> getDataSet(String id);

	/**
	 * Called on the main thread, once per successful load, after setUI has filled the shared
	 * fields.
	 */
	protected abstract void updateUI(T data);

}
