/*
 * Collects feedback text and a phone number or email, checks both, and sends them with
 * FeedbackTask. textWatcher cuts the text to FD_CONTENT_LENGTH characters as it is typed. The
 * submit click checks the content length, the contact format and the network before starting the
 * task. The task's progress dialog mPd is dismissed in onPostExecute or onDestroy, and a success
 * finishes the activity once its message dialog is dismissed. Tapping the number label calls the
 * number shown in it.
 */
package com.welnelio.elocal;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.HttpResult;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.util.LoginUtil;
import com.welnelio.elocal.view.CustomDialog;
import com.welnelio.elocal.view.MyProgressDialog;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtContent, mEtPhoneEmail;
	private FeedbackTask mFeedbackTask;
	private MyProgressDialog mPd;
	/**
	 * afterTextChanged deletes any characters past this limit.
	 */
	private final int FD_CONTENT_LENGTH = 500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		mEtContent = (EditText) findViewById(R.id.EditContent);
		mEtContent.addTextChangedListener(textWatcher);

		mEtPhoneEmail = (EditText) findViewById(R.id.EditPhoneEmail);
		// Prefilled with the stored user phone, which the user can edit.
		mEtPhoneEmail.setText(LoginUtil.getUserPhone(mContext));

		Button submit = (Button) findViewById(R.id.BtnSubmit);
		submit.setOnClickListener(this);

		TextView feedbackNumber = (TextView) findViewById(R.id.feedback_number);
		feedbackNumber.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		feedbackNumber.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BtnSubmit:
			// The checks run in order: empty content, fewer than 5 characters, empty contact, then
			// a contact that is neither a valid phone number nor an email. Each failure shows a
			// toast and stops the submit: for example, "abc" fails the second check.
			if (mEtContent.getText().length() == 0) {
				Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_LONG).show();
			} else if (mEtContent.getText().length() < 5) {
				Toast.makeText(this, "反馈内容不得少于5字符", Toast.LENGTH_LONG)
						.show();
			} else {
				String contact = mEtPhoneEmail.getText().toString();
				if (contact.length() == 0) {
					Toast.makeText(this, "请输入手机号或者Email", Toast.LENGTH_LONG)
							.show();
				} else if (!CommTools.isValidPhone(contact)
						&& !CommTools.isEmail(contact)) {
					Toast.makeText(this, "请输入有效的手机号或者Email",
							Toast.LENGTH_LONG).show();
				} else {
					// Without a network, a dialog is shown and no task starts.
					if (!CommTools.isNetworkAvailable(mContext)) {
						CustomDialog.createDialog(
								mContext,
								mContext.getString(R.string.unavailablenetwork),
								mContext.getString(R.string.alert_dialog_button_ok))
								.show();
						return;
					}

					// A repeated submit cancels an unfinished task before starting a new one.
					if (mFeedbackTask != null
							&& mFeedbackTask.getStatus() != AsyncTask.Status.FINISHED) {
						mFeedbackTask.cancel(true);
					}
					mFeedbackTask = new FeedbackTask();
					mFeedbackTask.execute();
				}// end else
			}// end else
			break;

		case R.id.feedback_number:
			String number = ((TextView) findViewById(R.id.feedback_number))
					.getText().toString().trim();
			// ACTION_CALL places the call directly, using the label's trimmed text as the number.
			Intent phoneIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + number));
			startActivity(phoneIntent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling with interruption skips onPostExecute, so no result dialog is shown after the
		// activity is gone.
		if (mFeedbackTask != null
				&& mFeedbackTask.getStatus() != AsyncTask.Status.FINISHED) {
			mFeedbackTask.cancel(true);
		}
		if (mPd != null && mPd.isShowing()) {
			mPd.dismiss();
		}
	}

	private class FeedbackTask extends AsyncTask<Void, Void, HttpResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPd = MyProgressDialog.show(FeedbackActivity.this, "提交中...");
		}

		@Override
		protected HttpResult doInBackground(Void... params) {
			return Accessor.doFeedback(FeedbackActivity.this, mEtContent
					.getText().toString(), mEtPhoneEmail.getText().toString());
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			if (mPd != null && mPd.isShowing()) {
				mPd.dismiss();
			}
			// Success requires resultCode to equal "00" exactly. A null result or a null code
			// counts as a failure, and the activity stays open.
			if (result == null || result.resultCode == null
					|| !result.resultCode.equals("00")) {
				CustomDialog
						.createDialog(mContext, "对不起，反馈失败，请稍后再试！",
								mContext.getString(R.string.alert_dialog_button_ok))
						.show();
			} else {
				// The activity finishes only when the success dialog is dismissed.
				CustomDialog
						.createDialog(mContext, "谢谢您的反馈，我们会尽快处理！",
								mContext.getString(R.string.alert_dialog_button_ok),
								null, new DialogInterface.OnDismissListener() {

									@Override
									public void onDismiss(DialogInterface dialog) {
										FeedbackActivity.this.finish();
									}
								}).show();
			}
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Pasting 520 characters keeps the first 500 and deletes the last 20. The deletion
			// fires afterTextChanged again, but the length is then 500, so nothing more happens.
			if (s.length() > FD_CONTENT_LENGTH) {
				s.delete(FD_CONTENT_LENGTH, s.length());
				Toast.makeText(FeedbackActivity.this, "不可超过500字",
						Toast.LENGTH_SHORT).show();
			}

		}
	};
}
