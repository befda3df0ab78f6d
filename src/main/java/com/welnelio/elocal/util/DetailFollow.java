/*
 * Drives a follow/unfollow toggle on a detail screen. The constructor binds the tvFollow label and
 * the layoutFollow area of the given activity. A click either opens LoginActivity for a result or
 * starts an AsyncTask that adds or deletes the follow for mDataId through Accessor. mIsFavorite,
 * changed only by setFavorite, decides which task runs. Each task shows a cancelable progress
 * dialog and calls the server off the main thread; on success it flips the label with setFavorite
 * and marks the activity result OK. The host activity must contain both views and should call
 * setFavorite with the current state before the first click.
 */
package com.welnelio.elocal.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.welnelio.elocal.LoginActivity;
import com.welnelio.elocal.R;
import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.Result;
import com.welnelio.elocal.view.CustomDialog;
import com.welnelio.elocal.view.MyProgressDialog;

public class DetailFollow {

	/**
	 * Request code for the login screen that opens when a logged-out user clicks; the host
	 * activity gets it back in onActivityResult.
	 */
	public static final int REQ_CODE_FAVORITES_ADD_LOGIN = 100;

	private Activity mContext;
	private View mViewFollow;
	private String mDataId;
	private TextView mTvFollow;

	/**
	 * Starts false, so a click before setFavorite has been called always tries to add a follow.
	 */
	private boolean mIsFavorite = false;

	// 添加收藏 任务
	private FavoriteAddTask mFavoriteAddTask;
	private FavoriteDeleteTask mFavoriteDeleteTask;

	public DetailFollow(Activity context, String poiId) {
		this.mContext = context;
		this.mDataId = poiId;
		mTvFollow = (TextView) context.findViewById(R.id.tvFollow);
		mViewFollow = context.findViewById(R.id.layoutFollow);
		mViewFollow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginUtil.isLogin(mContext)) {
					if (!mIsFavorite) {
						// A running add task is cancelled before a new one replaces it. Its
						// onPostExecute is then skipped, so only the latest request can change the
						// label.
						if (null != mFavoriteAddTask
								&& mFavoriteAddTask.getStatus() != AsyncTask.Status.FINISHED) {
							mFavoriteAddTask.cancel(true);
						}
						mFavoriteAddTask = new FavoriteAddTask();
						mFavoriteAddTask.execute();
					} else {
						// Same replacement rule for the delete task, so repeated clicks never let
						// two delete results both update the screen.
						if (null != mFavoriteDeleteTask
								&& mFavoriteDeleteTask.getStatus() != AsyncTask.Status.FINISHED) {
							mFavoriteDeleteTask.cancel(true);
						}
						mFavoriteDeleteTask = new FavoriteDeleteTask();
						mFavoriteDeleteTask.execute();
					}
				} else {
					mContext.startActivityForResult(new Intent(mContext,
							LoginActivity.class), REQ_CODE_FAVORITES_ADD_LOGIN);
				}
			}
		});
	}

	/**
	 * Keeps the flag and the label in step. True shows the blue icon, the followed text and a
	 * fixed ARGB color; false restores the plain icon, the follow text and the white color
	 * resource.
	 */
	public void setFavorite(boolean isFavorite) {
		this.mIsFavorite = isFavorite;
		if (isFavorite) {
			mTvFollow.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_follow_blue, 0, 0, 0);
			mTvFollow.setText("已关注");
			mTvFollow.setTextColor(0xFF006085);
		} else {
			mTvFollow.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.icon_follow, 0, 0, 0);
			mTvFollow.setText("关注");
			mTvFollow.setTextColor(mContext.getResources().getColor(
					R.color.white));
		}
	}

	private class FavoriteDeleteTask extends AsyncTask<Void, Void, Result> {

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = MyProgressDialog.show(mContext, "取消关注中...");
			dialog.setCancelable(true);
		}

		@Override
		protected Result doInBackground(Void... params) {
			return Accessor.deleteFollow(mContext, mDataId);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (null != dialog) {
				dialog.dismiss();
			}
			if (null != result) {
				// Only a result field equal to "00" counts as success. A null Result shows nothing
				// at all, and any other code shows the failure dialog and leaves the follow state
				// unchanged.
				if (null != result.result && result.result.equals("00")) {
					CustomDialog
							.createDialog(mContext, "您已成功取消关注该商家！", "确定", null)
							.show();
					setFavorite(false);
					// RESULT_OK tells the calling activity that the follow state changed when this
					// screen returns.
					mContext.setResult(Activity.RESULT_OK);
				} else {
					CustomDialog.createDialog(mContext, "取消关注失败，请稍后再试。",
							"确定", null).show();
				}
			}
		}
	}

	private class FavoriteAddTask extends AsyncTask<Void, Void, Result> {

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = MyProgressDialog.show(mContext, "关注中...");
			dialog.setCancelable(true);
		}

		@Override
		protected Result doInBackground(Void... params) {
			return Accessor.addFollow(mContext, mDataId);
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (null != dialog) {
				dialog.dismiss();
			}
			if (null != result) {
				if (null != result.result && result.result.equals("00")) {
					CustomDialog.createDialog(mContext, "您已成功关注该商家！", "确定",
							null).show();
					setFavorite(true);
					mContext.setResult(Activity.RESULT_OK);
				} else {
					CustomDialog.createDialog(mContext, "关注失败，请稍后再试。",
							"确定", null).show();
				}
			}
		}
	}
}
