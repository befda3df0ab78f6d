/*
 * Lets a logged-in user change their password. A submit click checks the three fields and the
 * network on the UI thread, then builds a PasswordRequest with the user's phone and runs
 * SetPasswordTask in the background. The task's result picks the feedback: a success dialog that
 * closes the screen, a wrong-old-password toast, or the server's message. Only one task is kept at
 * a time, and an unfinished one is cancelled when a new submit starts or the activity is
 * destroyed.
 */
package com.welnelio.elocal;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welnelio.elocal.http.LoginAccessor;
import com.welnelio.elocal.model.PasswordRequest;
import com.welnelio.elocal.model.PasswordResult;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.util.LoginUtil;
import com.welnelio.elocal.view.CustomDialog;
import com.welnelio.elocal.view.MyProgressDialog;

public class PasswordEditActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set in SetPasswordTask.onPreExecute and dismissed in its onPostExecute.
	 */
	private MyProgressDialog mPd;
	private SetPasswordTask mSetPasswordTask;

	private EditText mEtPassword, mEtPasswordNew, mEtPasswordConfirm;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.password_edit);

		mEtPassword = (EditText) findViewById(R.id.EtPassword);
		mEtPasswordNew = (EditText) findViewById(R.id.EtPasswordNew);
		mEtPasswordConfirm = (EditText) findViewById(R.id.EtPasswordConfirm);
		Button mBtnSubmit = (Button) findViewById(R.id.BtnSubmit);
		mBtnSubmit.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.BtnSubmit: {
			// Checks run in order and stop at the first failure: old, new and confirm must be
			// non-empty, new must equal confirm, then the network must be up; each failure focuses
			// the matching field or shows a dialog.
			String password = mEtPassword.getText().toString();
			if (password.equals("")) {
				mEtPassword.requestFocus();
				Toast.makeText(this, "请填写旧密码", Toast.LENGTH_LONG).show();
				return;
			}
			String passwordNew = mEtPasswordNew.getText().toString();
			if (passwordNew.equals("")) {
				mEtPasswordNew.requestFocus();
				Toast.makeText(this, "请填写新密码", Toast.LENGTH_LONG).show();
				return;
			}

			String passwordConfirm = mEtPasswordConfirm.getText().toString();
			if (passwordConfirm.equals("")) {
				mEtPasswordConfirm.requestFocus();
				Toast.makeText(this, "请填写确定新密码", Toast.LENGTH_LONG).show();
				return;
			}

			// Compared exactly, with no trimming, so a trailing space makes the two entries
			// differ.
			if (!passwordNew.equals(passwordConfirm)) {
				mEtPasswordConfirm.requestFocus();
				Toast.makeText(this, "确定新密码填写不一致", Toast.LENGTH_LONG).show();
				return;
			}

			if (!CommTools.isNetworkAvailable(mContext)) {
				CustomDialog
						.createDialog(
								mContext,
								mContext.getString(R.string.unavailablenetwork),
								mContext.getString(R.string.alert_dialog_button_ok))
						.show();
				return;
			}

			PasswordRequest request = new PasswordRequest();
			// Sent as given; the other fields carry the old and new passwords and the phone of the
			// stored user.
			request.setPwdType = "2";
			request.oldPassword = password;
			request.newPassword = passwordNew;
			request.phone = LoginUtil.getUserInfo(this).phone;

			// Cancels the previous task before replacing the field, so a quick second tap does not
			// leave two requests whose results both drive the UI.
			if (mSetPasswordTask != null) {
				mSetPasswordTask.cancel(true);
			}
			mSetPasswordTask = new SetPasswordTask();
			mSetPasswordTask.execute(request);

		}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops onPostExecute from running, so no toast or dialog is shown for an
		// activity that has already been destroyed.
		if (mSetPasswordTask != null
				&& mSetPasswordTask.getStatus() != AsyncTask.Status.FINISHED) {
			mSetPasswordTask.cancel(true);
		}
	}

	private class SetPasswordTask extends
			AsyncTask<PasswordRequest, Void, PasswordResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mPd = MyProgressDialog
					.show(PasswordEditActivity.this.mContext, "修改中...");
		}

		@Override
		protected PasswordResult doInBackground(PasswordRequest... params) {

			// Runs off the UI thread; LoginAccessor.setPassword gets the one request passed to
			// execute().
			return LoginAccessor.setPassword(mContext, params[0]);
		}

		@Override
		protected void onPostExecute(PasswordResult result) {
			super.onPostExecute(result);
			if (mPd != null) {
				mPd.dismiss();
			}

			if (result == null) {
				Toast.makeText(
						PasswordEditActivity.this.mContext,
						"密码修改失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
			} else {

				// "00" means success: the user is told, and dismissing the dialog in any way, not
				// only by OK, closes the screen.
				if (result.result.equals("00")) {
					CustomDialog
							.createDialog(
									PasswordEditActivity.this.mContext,
									"密码修改成功!",
									PasswordEditActivity.this
											.getResources()
											.getString(
													R.string.alert_dialog_button_ok),
									null,
									new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(
												DialogInterface dialog) {
											PasswordEditActivity.this.finish();
										}
									}).show();
				} else if (result.result.equals("100007")) {
					Toast.makeText(
							PasswordEditActivity.this.mContext,
							"旧密码错误，请重新填写",
							Toast.LENGTH_SHORT).show();
				} else {
					if (result.description != null
							&& !result.description.equals("")) {
						Toast.makeText(PasswordEditActivity.this.mContext,
								result.description, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								PasswordEditActivity.this.mContext,
								"密码修改失败，请稍后再试",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
