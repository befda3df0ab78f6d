/*
 * Registers a new account with a phone number, SMS code and password, then either opens a target
 * screen or returns RESULT_OK. The SMS button checks the phone number and the network, then runs
 * GetSmsCodeTask. The submit button checks the phone, password, confirmation and code in that
 * order, builds a RegisterRequest and runs RegisterTask. Both tasks share the single mPd progress
 * dialog. On success the phone, password and returned UserInfo are stored through LoginUtil, and
 * dismissing the success dialog calls registerSuccess. onDestroy cancels any task still running.
 */
package com.welnelio.elocal;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welnelio.elocal.http.LoginAccessor;
import com.welnelio.elocal.model.HttpResult;
import com.welnelio.elocal.model.RegisterRequest;
import com.welnelio.elocal.model.UserInfo;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.util.LoginUtil;
import com.welnelio.elocal.view.CustomDialog;
import com.welnelio.elocal.view.MyProgressDialog;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtPhone;
	private EditText mEtSmsCode;
	private EditText mEtPassword;
	private EditText mEtPasswordConfirm;

	private GetSmsCodeTask mGetSmsCodeTask;
	private RegisterTask mRegisterTask;

	/**
	 * Set only when both target extras are present; when it is null, registerSuccess returns to
	 * the previous screen instead of opening a target.
	 */
	private ComponentName mTargetComponentName;
	/**
	 * Shared by both tasks: each onPreExecute assigns a new dialog here, and each onPostExecute
	 * dismisses whichever dialog the field holds at that moment.
	 */
	private MyProgressDialog mPd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		Intent intent = getIntent();
		// The package name is read from the "TargerPackageName" key and the class name from
		// "TargetClassName", so a caller must use these exact keys.
		String packageName = intent.getStringExtra("TargerPackageName");
		String className = intent.getStringExtra("TargetClassName");
		if (packageName != null && className != null) {
			mTargetComponentName = new ComponentName(packageName, className);
		}

		mEtPhone = (EditText) findViewById(R.id.EtPhone);
		mEtSmsCode = (EditText) findViewById(R.id.EtSmsCode);
		mEtPassword = (EditText) findViewById(R.id.EtPassword);
		mEtPasswordConfirm = (EditText) findViewById(R.id.EtPasswordConfirm);

		Button btnSubmit = (Button) findViewById(R.id.BtnSubmit);
		btnSubmit.setOnClickListener(this);

		Button btnSmsCode = (Button) findViewById(R.id.BtnSmsCode);
		btnSmsCode.setOnClickListener(this);
	}

	/**
	 * 验证手机号码是否不合法
	 */
	private boolean invalidPhone() {
		// Returns true when the phone field is empty or fails CommTools.isValidPhone, after
		// focusing the field and showing a toast; callers stop on true.
		String sPhone = mEtPhone.getText().toString();
		if (sPhone == null || sPhone.equals("")) {
			mEtPhone.requestFocus();
			Toast.makeText(this, "请填写手机号", Toast.LENGTH_LONG).show();
			return true;
		} else if (!CommTools.isValidPhone(sPhone)) {
			mEtPhone.requestFocus();
			Toast.makeText(this, "请填写正确的手机号", Toast.LENGTH_LONG).show();
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BtnSubmit:// 注册
			if (invalidPhone()) {
				return;
			}

			// Checks run in a fixed order: phone, password, confirmation, then SMS code. The first
			// failure focuses its field and returns, so each tap shows at most one toast.
			String sPassword = mEtPassword.getText().toString();
			if (sPassword.equals("")) {
				mEtPassword.requestFocus();
				Toast.makeText(this, "请填写密码", Toast.LENGTH_LONG).show();
				return;
			}

			String sConfirm = mEtPasswordConfirm.getText().toString();
			if (sConfirm.equals("")) {
				mEtPasswordConfirm.requestFocus();
				Toast.makeText(this, "请填写确定密码", Toast.LENGTH_LONG).show();
				return;
			} else if (!sPassword.equals(sConfirm)) {
				mEtPasswordConfirm.requestFocus();
				Toast.makeText(this, "确定密码填写不一致", Toast.LENGTH_LONG).show();
				return;
			}

			String sSmsCode = mEtSmsCode.getText().toString();
			if (sSmsCode.equals("")) {
				mEtSmsCode.requestFocus();
				Toast.makeText(this, "请填写短信验证码", Toast.LENGTH_LONG).show();
				return;
			}

			// The network is checked only after every field passes, so input errors are reported
			// even when offline.
			if (!CommTools.isNetworkAvailable(mContext)) {
				CustomDialog.createDialog(mContext, mContext.getString(R.string.unavailablenetwork),
						mContext.getString(R.string.alert_dialog_button_ok)).show();
				return;
			}

			RegisterRequest req = new RegisterRequest();
			req.phone = mEtPhone.getText().toString();
			req.checkMobileId = sSmsCode;
			req.password = sPassword;

			// cancel(true) stops AsyncTask from calling onPostExecute for the older task, so only
			// the newest request's reply is acted on.
			if (mRegisterTask != null) {
				mRegisterTask.cancel(true);
			}
			mRegisterTask = new RegisterTask();
			mRegisterTask.execute(req);

			break;
		case R.id.BtnSmsCode:// 获取验证码
			if (invalidPhone()) {
				return;
			}

			if (!CommTools.isNetworkAvailable(mContext)) {
				CustomDialog.createDialog(mContext, mContext.getString(R.string.unavailablenetwork),
						mContext.getString(R.string.alert_dialog_button_ok)).show();
				return;
			}

			// As with registration, repeated taps cancel the pending request so only the last SMS
			// reply shows a dialog.
			if (mGetSmsCodeTask != null) {
				mGetSmsCodeTask.cancel(true);
			}
			mGetSmsCodeTask = new GetSmsCodeTask();
			mGetSmsCodeTask.execute(mEtPhone.getText().toString());

			break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mRegisterTask != null && mRegisterTask.getStatus() != AsyncTask.Status.FINISHED) {
			mRegisterTask.cancel(true);
		}
		if (mGetSmsCodeTask != null && mGetSmsCodeTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetSmsCodeTask.cancel(true);
		}
	}

	/** 注册成功之后的跳转 */
	public void registerSuccess() {
		if (mTargetComponentName != null) {
			// 如果目标页面不为空，则跳转到此页面
			Intent intent = new Intent();
			intent.setComponent(mTargetComponentName);
			startActivity(intent);
		} else {
			// 否则终止该页面，返回上一页面
			setResult(RESULT_OK);
		}
		// finish runs in both branches, so after a redirect the register screen is not left on the
		// back stack.
		finish();
	}

	/** 获取验证码 */
	private class GetSmsCodeTask extends AsyncTask<String, Void, HttpResult> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPd = MyProgressDialog.show(mContext, "验证码获取中...");
		}

		@Override
		protected HttpResult doInBackground(String... params) {
			return LoginAccessor.getSmsCode(mContext, params[0]);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			if (mPd != null) mPd.dismiss();
			// A reply that has both resultCode and description is shown in a dialog, whatever the
			// code. Anything else, such as a null result, gives a generic failure toast.
			if (result != null && result.resultCode != null && result.description != null) {
				String message = "";
				// For result code "100004" a fixed message replaces the server's description.
				if ("100004".equals(result.resultCode)) {
					message = "该手机号码已被注册。\n\n如果您忘记密码，请点击登录页面上的找回密码。";
				} else {
					message = result.description;
				}
				CustomDialog.createDialog(mContext, message, mContext.getString(R.string.alert_dialog_button_ok)).show();
			} else {
				Toast.makeText(mContext, "获取验证码失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/** 注册 */
	private class RegisterTask extends AsyncTask<RegisterRequest, Void, UserInfo> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mPd = MyProgressDialog.show(mContext, "注册中...");
		}

		@Override 
		protected UserInfo doInBackground(RegisterRequest... params) {
			return LoginAccessor.register(mContext, params[0]);
		}

		@Override
		protected void onPostExecute(UserInfo info) {
			super.onPostExecute(info);
			if (mPd != null) mPd.dismiss();
			// Only result "00" counts as success. A failed reply with a non-empty description
			// shows that text, and anything else, including a null UserInfo, gives a generic
			// toast.
			if (info != null && "00".equals(info.result)) {
				// 保存登录用户名密码
				LoginUtil.setLoginParams(mContext, mEtPhone.getText().toString(), mEtPassword.getText().toString());
				// 保存用户信息
				LoginUtil.setUserInfo(mContext, info);
				
				// Navigation waits until the success dialog is dismissed, so registerSuccess runs
				// only after the user closes it.
				CustomDialog.createDialog(mContext, "注册成功",
						getResources().getString(R.string.alert_dialog_button_ok),
						null, new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								registerSuccess();
							}
						}).show();
			} else if (info != null && info.description != null && !"".equals(info.description)) {
				CustomDialog.createDialog(mContext, info.description, mContext.getString(R.string.alert_dialog_button_ok)).show();
			} else {
				Toast.makeText(mContext, "注册失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}

	}

}
