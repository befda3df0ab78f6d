/*
 * Registers a new account identified by a phone number. The get-code button checks the account and
 * sends request 14. The register button checks the network, then the account, password, repeat and
 * code; it sends request 11 and keeps the account and password in fields until the reply arrives.
 * Replies come through the handler into handleMessage, which clears the progress dialog and
 * dispatches by code. After a successful registration the muid is read from the reply, the session
 * is saved as logged in, UserInfoActivity opens and this screen closes with result 201.
 */
package com.veltebex.lthandmap.login.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.elocal.R;
import com.welnelio.elocal.ui.LoadingDialog;
import com.welnelio.elocal.ui.TitleView;
import com.welnelio.elocal.util.CommTools;
import com.veltebex.lthandmap.login.session.LoginSession;
import com.renvelin.lbswm.api.ApiRequest;
import com.renvelin.lbswm.api.RequestSender;

public class RegisterActivity extends Activity implements View.OnClickListener {

    private EditText accountEdit;

    private EditText passwordEdit;

    private EditText repeatPasswordEdit;

    private EditText validCodeEdit;

    private EditText promotionEdit;

    private Handler handler;

    private ProgressDialog progressDialog;

    /**
     * account and password are set only after a register request is sent, and completeLogin reads
     * them when the success reply arrives; a later submission overwrites them.
     */
    private String account;

    private String password;

    /**
     * Taken from the "str_muid" entry of the reply's "body" bundle when registration succeeds.
     */
    private String muid;

    private String readText(TextView textView) {
        return textView.getText().toString().trim();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        initTitleBar();
        initHandler();
        initProgressDialog();
        initViews();
        bindClickListeners();
    }

    private void initTitleBar() {
        TitleView titleView = (TitleView) findViewById(R.id.title_bar);
        titleView.setTitleText(getString(R.string.login_main_register_btn));
    }

    private void showProgress(int resId) {
        progressDialog.setMessage(getString(resId));
        progressDialog.show();
    }

    /**
     * The progress dialog is shown after sending, with the given message resource; handleMessage
     * dismisses it when any reply arrives.
     */
    private void sendRequest(int requestCode, Bundle params, int messageId) {
        RequestSender.send(this, handler, requestCode, params);
        showProgress(messageId);
    }

    /**
     * Code 0 is success, 106 reports a promotion-code problem and any other code is a general
     * failure. The two failure paths differ only in the fallback text used when the server sends
     * no message.
     */
    private void handleRegisterResponse(Bundle data) {
        int result = ApiRequest.getResultCode(data);
        switch (result) {
            case 0:
                muid = data.getBundle("body").getString("str_muid");
                completeLogin();
                openUserInfo();
                break;
            case 106:
                showResultMessage(data, R.string.register_invalid_promotion_code);
                break;
            default:
                showResultMessage(data, R.string.register_failed);
                break;
        }
    }

    /**
     * Prefers the server's message and falls back to the resource only when that message is null
     * or empty.
     */
    private void showResultMessage(Bundle data, int defaultResId) {
        String msg = ApiRequest.getResultMessage(data);
        if (isEmpty(msg)) {
            showToastRes(defaultResId);
        } else {
            showToastText(msg);
        }
    }

    // 11: register response, 14: valid code response
    void handleMessage(Message msg) {
        // The progress dialog is dismissed before dispatch, so it clears even for codes other than
        // 11 and 14, which are otherwise ignored.
        dismissProgress();
        Bundle data = msg.getData();
        if (msg.what == 11) {
            handleRegisterResponse(data);
        } else if (msg.what == 14) {
            handleValidCodeResponse(data);
        }
    }

    /**
     * An empty account reports its own error; otherwise the result is whatever the phone-format
     * check returns.
     */
    private boolean validateAccount(String account) {
        return isEmpty(account) ? reportError(R.string.login_main_input_account)
                : validateAccountFormat(account);
    }

    private void initHandler() {
        handler = new RegisterHandler(this);
    }

    private void handleValidCodeResponse(Bundle data) {
        int code = ApiRequest.getResultCode(data);
        if (code == 0) {
            showToastRes(R.string.login_main_get_valid_code_success);
        } else {
            showResultMessage(data, R.string.login_main_get_valid_code_failed);
        }
    }

    /**
     * Always returns false, so a validator can report and fail in one expression.
     */
    private boolean reportError(int messageId) {
        showToastRes(messageId);
        return false;
    }

    private boolean validateAccountFormat(String account) {
        return CommTools.isValidPhone(account) ? true : reportError(R.string.login_main_input_account_erro);
    }

    private void initProgressDialog() {
        progressDialog = new LoadingDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
    }

    private void showToastRes(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Accepts 6 to 40 characters inclusive, then requires the repeat field to match. "12345" fails
     * on length, a 40-character password goes on to the repeat check, and a 41-character one
     * fails.
     */
    private boolean validatePassword(String password) {
        return isEmpty(password) ? reportError(R.string.register_empty_psw_txt)
                : password.length() < 6 || password.length() > 40 ? reportError(R.string.login_main_input_password_length_erro)
                        : validateRepeatPassword(password);
    }

    private void dismissProgress() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reads the repeat field itself, trimmed like the password, so spaces around either value are
     * ignored.
     */
    private boolean validateRepeatPassword(String password) {
        return password.equals(readText(repeatPasswordEdit)) ? true : reportError(R.string.register_invalid_repsw_txt);
    }

    private void initViews() {
        accountEdit = (EditText) findViewById(R.id.register_accountId_et);
        passwordEdit = (EditText) findViewById(R.id.register_password_et);
        repeatPasswordEdit = (EditText) findViewById(R.id.register_repeatpsw_et);
        validCodeEdit = (EditText) findViewById(R.id.register_valid_et);
        promotionEdit = (EditText) findViewById(R.id.register_promotion_et);
    }

    private boolean validateValidCode(String code) {
        return isEmpty(code) ? reportError(R.string.register_empty_valid_code) : true;
    }

    private void bindClickListeners() {
        findViewById(R.id.register_get_valid_btn).setOnClickListener(this);
        findViewById(R.id.register_cancel_btn).setOnClickListener(this);
        findViewById(R.id.register_register_btn).setOnClickListener(this);
    }

    /**
     * Passes "MOBILE" as the channel argument, the same value used in the register request and
     * saved with the session.
     */
    private void requestValidCode(String account) {
        sendRequest(14, ApiRequest.buildValidCodeRequest(this, account, "MOBILE"), R.string.register_get_valid_please_wait);
    }

    /**
     * Unlike registration, no network check runs before a code is requested.
     */
    private void onGetValidCodeClicked() {
        String account = readText(accountEdit);
        if (validateAccount(account)) {
            requestValidCode(account);
        }
    }

    private boolean isEmpty(String text) {
        return text == null || text.equals("");
    }

    /**
     * Checks run in the order account, password (with repeat), then code, and stop at the first
     * failure. The promotion code is not checked and is sent even when empty.
     */
    private void submitRegistration() {
        if (!CommTools.isNetworkAvailable(this)) {
            showToastRes(R.string.res_code_network_error);
        } else {
            String account = readText(accountEdit);
            String password = readText(passwordEdit);
            String validCode = readText(validCodeEdit);
            String promotionCode = readText(promotionEdit);
            if (validateAccount(account) && validatePassword(password) && validateValidCode(validCode)) {
                sendRequest(11,
                        ApiRequest.buildRegisterRequest(this, account, null, password,
                                validCode, "MOBILE", promotionCode),
                        R.string.register_please_wait);
                this.account = account;
                this.password = password;
            }
        }
    }

    private void showToastText(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the account and password kept at submit time together with the muid from the reply,
     * then flags the session as logged in.
     */
    private void completeLogin() {
        LoginSession.saveAccount(this, account, password, muid, "VALIDCODE", "MOBILE", false);
        LoginSession.setLoggedIn(true);
    }

    /**
     * Sets result 201 for whichever screen started registration and finishes, leaving
     * UserInfoActivity in front.
     */
    private void openUserInfo() {
        startActivityForResult(new Intent(this, UserInfoActivity.class), 202);
        setResult(201);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_get_valid_btn:
                onGetValidCodeClicked();
                break;
            case R.id.register_cancel_btn:
                finish();
                break;
            case R.id.register_register_btn:
                submitRegistration();
                break;
            default:
                break;
        }
    }
}
