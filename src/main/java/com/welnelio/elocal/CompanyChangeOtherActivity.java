/*
 * Lets the user type a free-text error report or correction about one business and submits it in
 * the background. The business comes in through the intent. Submission is refused when the text is
 * empty or the network is down. Before a new task starts, any unfinished earlier task is
 * cancelled. The task shows a progress dialog while it runs. On success it shows a confirmation
 * that closes the screen when dismissed, and on failure it shows a retry message.
 */
package com.welnelio.elocal;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.LbsItem;
import com.welnelio.elocal.model.Result;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.view.CustomDialog;
import com.welnelio.elocal.view.MyProgressDialog;

/**
 * 纠错-其它
 * 
 */
public class CompanyChangeOtherActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Business item read from the "lbsItem" extra; its name, address and phone are folded into the
	 * submitted text, and the item itself is passed to the request.
	 */
	private LbsItem mData;
	private EditText mEtContent;
	private CheckErrorTask mCheckErrorTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_change_other);
		mData = (LbsItem) getIntent().getSerializableExtra("lbsItem");
		mEtContent = (EditText) findViewById(R.id.EditContent);
		findViewById(R.id.BtnSubmit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BtnSubmit:
			// Only the length is checked, so text made of spaces still counts as input.
			if (mEtContent.getText().length() == 0) {
				Toast.makeText(this, "请输入错误信息或修改意见", Toast.LENGTH_LONG).show();
			} else {
				// 检查网络是否可用
				if (!CommTools.isNetworkAvailable(mContext)) {
					CustomDialog.createDialog(mContext, mContext.getString(R.string.unavailablenetwork),
							mContext.getString(R.string.alert_dialog_button_ok)).show();
					// Leaves the switch without creating a task, so nothing is sent while offline.
					break;
				}
				// Cancelling the previous unfinished task means its onCancelled runs instead of
				// onPostExecute, so only the newest submission reports a result.
				if (mCheckErrorTask != null && mCheckErrorTask.getStatus() != AsyncTask.Status.FINISHED) {
					mCheckErrorTask.cancel(true);
				}
				mCheckErrorTask = new CheckErrorTask();
				// The single parameter is built by concatenation, e.g. name A, address B, phone C,
				// text D gives "名称：A，地址：B，电话：C，报错内容：D"; a null field appears as the text "null".
				mCheckErrorTask.execute(new String[] {"名称：" + mData.name + "，地址：" + mData.addr + "，电话：" + mData.tel + "，报错内容：" + mEtContent.getText().toString()});
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCheckErrorTask != null && mCheckErrorTask.getStatus() != AsyncTask.Status.FINISHED) {
			mCheckErrorTask.cancel(true);
			// onCancelled comes only after the window is gone, so the dialog is closed here.
			if (mCheckErrorTask.mPd != null && mCheckErrorTask.mPd.isShowing()) {
				mCheckErrorTask.mPd.dismiss();
			}
		}
	}
	
	private class CheckErrorTask extends AsyncTask<String, Void, Result> {

		/**
		 * Read by the outer onDestroy so the dialog can be closed when the activity goes away.
		 */
		private MyProgressDialog mPd;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPd = MyProgressDialog.show(mContext, "提交中...");
		}
		
		@Override
		protected Result doInBackground(String... params) {
			// Runs off the UI thread; params[0] is the one composed string from onClick.
			return Accessor.addOrCorrectionBiz(mContext, mData, "3", params[0]);
		}
		
		@Override
		protected void onCancelled() {
			if (mPd != null && mPd.isShowing()) {
				mPd.dismiss();
			}
		}
		
		@Override
		protected void onPostExecute(Result result) {
			if (mPd != null && mPd.isShowing()) {
				mPd.dismiss();
			}
			// Only a result code of exactly "00" counts as success; a null result or a null code
			// falls to the failure dialog.
			if (result != null && result.result != null && result.result.equals("00")) {
				CustomDialog.createDialog(mContext, "提交成功", mContext.getString(R.string.alert_dialog_button_ok), null, new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// The activity finishes only after the user dismisses the confirmation.
						finish();
					}
				}).show();
			} else {
				CustomDialog.createDialog(mContext, "提交失败，请稍后再试！", mContext.getString(R.string.alert_dialog_button_ok)).show();
			}
		}
	}
}
