/*
 * Phone-number login screen with a password-reset path. attemptLogin checks the network, validates
 * the account and password, then hands off to AccountApi.login with the shared progress dialog.
 * The forget-password link asks for confirmation by dialog; sendResetRequest then sends request 27
 * through RequestSender, and the reply reaches handleResult through resultHandler. handleResult
 * hides the progress dialog and shows a success or failure dialog chosen by the result code. A
 * "resetsuccess" extra starts a 60-second countdown driven by countdownHandler that swaps the
 * forget link for the reset layout.
 */
package com.veltebex.lthandmap.login.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.elocal.R;
import com.welnelio.elocal.ui.LoadingDialog;
import com.welnelio.elocal.ui.TitleView;
import com.veltebex.lthandmap.login.core.AccountApi;
import com.veltebex.lthandmap.login.session.LoginSession;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.view.DialogBuilder;
import com.renvelin.lbswm.api.ApiRequest;
import com.renvelin.lbswm.api.RequestSender;

public class LoginMainActivity extends Activity implements View.OnClickListener {

	private TextView resetTimeText;

	private Handler resultHandler;

	private TextView forgetPasswordText;

	private EditText accountInput;

	private CheckBox savePasswordBox;

	private LinearLayout resetPasswordLayout;

	private EditText passwordInput;

	private ProgressDialog progressDialog;

	int defaultMode = 2;

	/**
	 * Seconds left in the reset countdown, shown by updateCountdownText.
	 */
	int countdown = 0;

	/**
	 * Taken from the "isopen" extra and left at 0 when the intent has no extras.
	 */
	int openedFrom = 0;

	Handler countdownHandler = new CountdownHandler(this);

	public static void startForResult(Activity context, int requestCode) {
		// A negative request code opens the screen without expecting a result.
		if (requestCode < 0) {
			start(context);
		} else {
			context.startActivityForResult(new Intent(context,
					LoginMainActivity.class), requestCode);
		}
	}

	public static void start(Context context) {
		context.startActivity(new Intent(context, LoginMainActivity.class));
	}

	public static void startClean(Context context) {
		// Clears the stored session first, so the screen opens logged out.
		LoginSession.clear();
		start(context);
	}

	private void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	private boolean validateAccount(String account) {
		boolean valid = true;

		// Empty is checked before the phone format, so at most one toast is shown and focus
		// returns to the account field.
		if (isEmpty(account)) {
			valid = false;
			showToast(R.string.login_main_input_account);
			accountInput.requestFocus();
		} else if (!CommTools.isValidPhone(account)) {
			valid = false;
			showToast(R.string.login_main_input_account_erro);
			accountInput.requestFocus();
		}

		return valid;
	}

	private boolean validatePassword(String password) {
		boolean valid = true;
		if (isEmpty(password)) {
			valid = false;
			showToast(R.string.login_main_input_password);
			passwordInput.requestFocus();
		} else if (password.length() < 6 || password.length() > 40) {
			valid = false;
			showToast(R.string.login_main_input_password_length_erro);
			passwordInput.requestFocus();
		}

		return valid;
	}

	final void startCountdown() {
		countdown = 60;
		updateCountdownText();
		setResetMode(true);
		// Schedules the first tick one second later with what = 0.
		countdownHandler.sendEmptyMessageDelayed(0, 1000);
	}

	final void updateCountdownText() {
		// The countdown value is a format argument, and the result is parsed as HTML so the string
		// resource can carry markup.
		Spanned text = Html.fromHtml(getResources().getString(
				R.string.login_main_reset_psw_time_text, countdown));
		resetTimeText.setText(text);
	}

	private boolean isEmpty(String value) {
		return value == null || value.equals("");
	}

	private String readText(TextView view) {
		return view.getText().toString().trim();
	}

	private ProgressDialog createProgressDialog() {
		ProgressDialog dialog = new LoadingDialog(this);
		dialog.setMessage(getString(R.string.login_main_please_wait));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	private void setDialogMessage(AlertDialog.Builder builder, Bundle responses) {
		String message = ApiRequest.getErrorMessage(responses);

		// Falls back to a fixed failure message when the response carries no error text.
		if (message == null) {
			builder.setMessage(R.string.reset_password_failed_dialog_message);
		} else {
			builder.setMessage(message);
		}
	}

	void setResetMode(boolean started) {
		// The reset layout and the forget-password link are shown one at a time, never both.
		resetPasswordLayout.setVisibility(started ? View.VISIBLE : View.GONE);
		forgetPasswordText.setVisibility(started ? View.GONE : View.VISIBLE);
	}

	private void showResultDialog(Message msg) {
		AlertDialog.Builder builder = buildResultDialog(msg.getData());
		AlertDialog dialog = builder.create();
		// Not cancelable, so the user must press the OK button and its listener runs.
		dialog.setCancelable(false);
		dialog.show();
	}

	// 结果码为 0 表示重置成功
	private AlertDialog.Builder buildResultDialog(Bundle responceData) {
		return ApiRequest.getResultCode(responceData) == 0 ? buildSuccessDialog()
				: buildFailureDialog(responceData);
	}

    private AlertDialog.Builder buildSuccessDialog() {
        AlertDialog.Builder builder = DialogBuilder.createBuilder(this);
        builder.setMessage(
                R.string.reset_password_success_dialog_message).setTitle(
                R.string.reset_password_success_dialog_title);
        builder.setPositiveButton(R.string.reset_password_dialog_ok,
                new ResetSuccessOkListener(this));
        return builder;
    }

	private AlertDialog.Builder buildFailureDialog(Bundle responceData) {
		AlertDialog.Builder builder = DialogBuilder.createBuilder(this);
		builder.setTitle(R.string.reset_password_failed_dialog_title);
		setDialogMessage(builder, responceData);
		builder.setPositiveButton(R.string.reset_password_dialog_ok,
				new ResetFailedOkListener(this));

		return builder;
	}

	final void openRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivityForResult(intent, 200);
	}

	final void sendResetRequest(String account) {
		// Only the account and "1" are filled in; the code 27 passed to RequestSender is the case
		// handleResult responds to.
		Bundle request = ApiRequest.buildResetRequest(this, account, null,
								null, "1", null);
		RequestSender.send(this, resultHandler,
				27, request);
		showProgress();
	}

	final void hideProgress() {
		// Each guard checks isShowing first, so repeated calls are harmless.
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}

	private void showProgress() {
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        if (requestCode == 200) {
            // Result 201 from the register screen closes the login screen as well.
            if (resultCode == 201) {
                finish();
            }
        }
    }

	private void onForgetPassword() {
		String account = readText(accountInput);
		// Reset only requires a non-empty account; the phone-format check used by login is not
		// applied here.
		if (isEmpty(account)) {
			showToast(R.string.login_main_input_account);
			accountInput.requestFocus();
		} else {
			confirmResetPassword(account);
		}
	}

	void handleResult(Message msg) {
		switch (msg.what) {
		// Only the reset reply (27) is handled; any other message is ignored.
		case 27:
			hideProgress();
			showResultDialog(msg);
			break;

		default:
			break;
		}
	}

	private void confirmResetPassword(String account) {
		AlertDialog.Builder builder = DialogBuilder.createBuilder(this);
		builder.setMessage(R.string.reset_password_dialog_message).setTitle(
				R.string.reset_password_dialog_title);

		builder.setPositiveButton(R.string.reset_password_dialog_ok,
				new ResetConfirmListener(this, account));
		builder.setNegativeButton(R.string.reset_password_dialog_cancel,
				new ResetCancelListener(this));

		AlertDialog dialog = builder.create();
		dialog.setCancelable(false);

		dialog.show();
	}

	private void login(String account, String password, boolean savePassword) {
		AccountApi.login(this, account, password, savePassword,
				new LoginCallback(this, account), false, false,  progressDialog);
		showProgress();
	}

	private void attemptLogin() {
		// The network is checked before reading the fields. The || stops at the first failure, so
		// an invalid account skips the password check and only one toast appears.
		if(!CommTools.isNetworkAvailable(this)){
        	showToast(R.string.res_code_network_error);
        	return ;
		}
		String password = readText(passwordInput);
		String account = readText(accountInput);
		if (!validateAccount(account) || !validatePassword(password)) {
			return;
		}
		login(account, password, savePasswordBox.isChecked());
	}

	private void bindClicks() {
		forgetPasswordText.setOnClickListener(this);
		findViewById(R.id.login_main_login_btn).setOnClickListener(this);
	}

	@Override
	public void onCreate(Bundle saved) {
		super.onCreate(saved);
		setContentView(R.layout.login_main_activity_2);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			openedFrom = bundle.getInt("isopen");
		}
		
		// The handler is created before the views so that later reset requests have a target. The
		// countdown is started after initViews because it writes into resetTimeText.
		initHandler();
		initViews();

		if (getIntent().getBooleanExtra("resetsuccess", false)) {
			startCountdown();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initTitleBar() {
		TitleView titleView = (TitleView) findViewById(R.id.title_bar);
		titleView.setTitleText(getString(R.string.login_title_1));
		titleView.setRightButton(R.drawable.btn_register_selector, true);

		titleView.setTitleBtnClick(new TitleBtnClickListener(this));
	}

	private void initViews() {
		initTitleBar();
		progressDialog = createProgressDialog();

		accountInput = (EditText) findViewById(R.id.login_main_accountId_et);
		passwordInput = (EditText) findViewById(R.id.login_main_password_et);

		savePasswordBox = (CheckBox) findViewById(R.id.login_main_save_password_cb);
		savePasswordBox.setOnClickListener(new SavePasswordClickListener(this));
		resetPasswordLayout = (LinearLayout) findViewById(R.id.reset_password_layout);

		resetTimeText = (TextView) findViewById(R.id.login_main_reset_psw_time);
		forgetPasswordText = (TextView) findViewById(R.id.forget_password_tv);

		bindClicks();
	}

	private void initHandler() {
		resultHandler = new ResultHandler(this);
	}
    
	@Override
	public void onClick(View v) {
		// Both clickable views are registered with this listener in bindClicks and told apart by
		// id.
		int id = v.getId();

		if (id == R.id.login_main_login_btn) {
			attemptLogin();
		} else if (id == R.id.forget_password_tv) {
			onForgetPassword();
		}
	}
}
