/*
 * Lets a logged-in user change their password or, after a confirmation dialog, request a password
 * reset. The commit button runs submit, which reads the three fields, validates them in a fixed
 * order against one shared failure-dialog builder, and sends request 15 with the session account
 * and the old and new passwords. The reset path sends request 27 or goes through AccountApi.
 * Replies come into handleMessage through the handler; it always hides the progress dialog first
 * and then acts only while the visible flag, kept by onStart and onStop, is true.
 */
package com.veltebex.lthandmap.login.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.elocal.R;
import com.welnelio.elocal.ui.LoadingDialog;
import com.veltebex.lthandmap.login.core.AccountApi;
import com.veltebex.lthandmap.login.session.LoginSession;
import com.welnelio.elocal.view.DialogBuilder;
import com.renvelin.lbswm.api.ApiRequest;
import com.renvelin.lbswm.api.RequestSender;

public class ModifyPasswordActivity extends Activity implements
        View.OnClickListener {
    /**
     * Cleared in onStop and set in onStart; handleMessage drops replies while it is false, so a
     * stopped screen raises no dialog or toast.
     */
    private boolean visible = true;
    private ProgressDialog progressDialog;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText repeatPasswordEdit;
    /**
     * Created at field initialization with this activity, so it exists before onCreate;
     * sendRequest passes it to RequestSender for every request.
     */
    private Handler handler = new ModifyPasswordHandler(this);

    /**
     * Builds the failure dialog for a reset reply. It uses the server's result message when there
     * is one and the bundled failure text otherwise, and wires OK to ResetFailureListener;
     * handleResponse shows it as non-cancelable.
     */
    private AlertDialog.Builder createResetFailureDialog(Bundle data) {
        new DialogBuilder();
        AlertDialog.Builder builder = DialogBuilder
                .createBuilder(this);
        String message = ApiRequest.getResultMessage(data);
        builder.setTitle(R.string.reset_password_failed_dialog_title);
        if (message == null) {
            message = getString(R.string.reset_password_failed_dialog_message);
        }
        builder.setMessage(message);
        builder.setPositiveButton(R.string.reset_password_dialog_ok,
                new ResetFailureListener(this));
        return builder;
    }

    /**
     * The text is trimmed, so a field holding only spaces reads as empty and fails the emptiness
     * checks.
     */
    private String readText(TextView view) {
        return view.getText().toString().trim();
    }

    /**
     * Cancelable, so Back can dismiss the wait indicator; only requestPasswordReset shows it, and
     * any incoming message hides it.
     */
    private void initProgressDialog() {
        progressDialog = new LoadingDialog(this);
        progressDialog.setMessage(getString(R.string.login_main_please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
    }

    private void sendRequest(int code, Bundle params) {
        RequestSender.send(this, handler, code, params);
    }

    /**
     * The builder is shared, so each call replaces the previous message before a new cancelable
     * dialog is shown.
     */
    private void showAlertMessage(AlertDialog.Builder builder, int message) {
        builder.setMessage(message);
        showAlert(builder, true);
    }

    /**
     * Each call creates a fresh AlertDialog from the builder, so the same builder can be shown
     * more than once.
     */
    private void showAlert(AlertDialog.Builder builder, boolean cancelable) {
        AlertDialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    // 15: password change response, 27: password reset response
    void handleMessage(Message message) {
        // The progress dialog is hidden first, so it clears even when the reply is dropped because
        // the screen is stopped or the code is neither 15 nor 27.
        hideProgressDialog();
        // Code 15 is what submit sends, and its reply goes to handleResetResponse; code 27 is what
        // requestPasswordReset sends, and its reply goes to handleResponse.
        if (message.what == 15 && visible) {
            handleResetResponse(message);
        } else if (message.what == 27 && visible) {
            handleResponse(message);
        }
    }

    /**
     * Always returns true, so callers can read it as "an error was reported" inside boolean
     * chains; focus moves to the offending field.
     */
    private boolean showErrorAndFocus(AlertDialog.Builder builder, EditText v,
            int messageResId) {
        showAlertMessage(builder, messageResId);
        v.requestFocus();
        return true;
    }

    /**
     * Accepts 6 to 39 characters: a 6-character password passes and a 40-character one fails.
     */
    private boolean isValidPasswordLength(String password) {
        return password.length() >= 6 && password.length() < 40;
    }

    /**
     * True only when the old password is non-empty and of valid length. reportIfEmpty returns true
     * on failure while validateLengthOrReport returns false on failure, hence the mixed negations.
     * For "abc" the chain is false || !false, which negates to false after the length error is
     * shown. Short-circuiting shows at most one dialog.
     */
    private boolean validateOldPassword(String password,
            AlertDialog.Builder builder) {
        return !(reportIfEmpty(password, builder, oldPasswordEdit,
                R.string.login_modify_psw_old_erro) || !validateLengthOrReport(
                password, builder, oldPasswordEdit,
                R.string.login_main_input_password_length_erro));
    }

    /**
     * Returns true when the value is empty, after showing the error, and false otherwise; this is
     * the opposite sense of the validate methods.
     */
    private boolean reportIfEmpty(String password,
            AlertDialog.Builder builder, EditText view, int messageResId) {
        return isEmpty(password) ? showErrorAndFocus(builder, view,
                messageResId) : false;
    }

    /**
     * Checks emptiness, then length, then that the new password differs from the old one; the
     * first failure shows its dialog, stops the chain and makes the method return false.
     */
    private boolean validateNewPassword(String oldPassword,
            String newPassword, AlertDialog.Builder builder) {
        return !(reportIfEmpty(newPassword, builder, newPasswordEdit,
                R.string.user_modify_pwd_empty_psw_txt)
                || !validateLengthOrReport(newPassword, builder,
                        newPasswordEdit,
                        R.string.login_main_input_password_length_erro) || !validateNotSamePassword(
                oldPassword, newPassword, builder));
    }

    private void initViews() {
        initProgressDialog();
        oldPasswordEdit = (EditText) findViewById(R.id.modify_pwd_old_pwd_et);
        newPasswordEdit = (EditText) findViewById(R.id.modify_pwd_new_pwd_et);
        repeatPasswordEdit = (EditText) findViewById(R.id.modify_pwd_repeatpwd_et);
        bindClickListeners();
    }

    /**
     * Result code 100007 maps to the old-password error text. Any other code uses the server
     * message, and a null or empty message falls back to the generic failure text; the result is
     * shown as a toast, not a dialog.
     */
    private void handleResetError(int code, Bundle data) {
        String errorMessage = null;
        if (code == 100007) {
            errorMessage = getString(R.string.login_modify_psw_old_erro);
        } else {
            errorMessage = ApiRequest.getResultMessage(data);
        }
        showToast(isEmpty(errorMessage) ? getString(R.string.user_modify_pwd_failed)
                : errorMessage);
    }

    /**
     * Only result code 0 counts as success; every other code goes to handleResetError.
     */
    private void handleResetResponse(Message message) {
        Bundle data = message.getData();
        int code = ApiRequest.getResultCode(data);
        if (code == 0) {
            showSuccessDialog();
        } else {
            handleResetError(code, data);
        }
    }

    /**
     * Package-visible entry point for resetting a given account. It sends request 27 with mode "1"
     * and null passwords, where submit passes "2" with both passwords, and shows the progress
     * dialog until the reply arrives.
     */
    void requestPasswordReset(String account) {
        sendRequest(
                27,
                ApiRequest.buildPasswordRequest(this, account, null, null, "1",
                        null));
        progressDialog.show();
    }

    /**
     * Like showErrorAndFocus, but it also selects the field's text so the user can retype it at
     * once; it is used for the mismatch errors.
     */
    private boolean showErrorAndSelect(AlertDialog.Builder builder, EditText v,
            int messageResId) {
        showErrorAndFocus(builder, v, messageResId);
        v.selectAll();
        return true;
    }

    /**
     * Returns true for a valid length; on failure it shows the error and returns false by negating
     * the constant true from showErrorAndFocus.
     */
    private boolean validateLengthOrReport(String password,
            AlertDialog.Builder builder, EditText view, int messageResId) {
        return isValidPasswordLength(password) ? true : !showErrorAndFocus(
                builder, view, messageResId);
    }

    /**
     * Both values are already trimmed, and this check is reached only after the new password has
     * passed its own checks.
     */
    private boolean validateRepeatPassword(String newPassword,
            String repeatPassword, AlertDialog.Builder builder) {
        return newPassword.equals(repeatPassword) ? true
                : !showErrorAndSelect(builder, repeatPasswordEdit,
                        R.string.user_modify_pwd_invalid_repsw_txt);
    }

    private void bindClickListeners() {
        this.findViewById(R.id.back_btn).setOnClickListener(this);
        this.findViewById(R.id.modify_psw_commit_btn)
                .setOnClickListener(this);
        this.findViewById(R.id.modify_psw_cancel_btn)
                .setOnClickListener(this);
        this.findViewById(R.id.foget_password_btn).setOnClickListener(this);
    }

    /**
     * Handles the reply to request 27: code 0 picks the success dialog and any other code the
     * failure dialog. Either is shown as non-cancelable, so the user must press its button.
     */
    private void handleResponse(Message message) {
        Bundle data = message.getData();
        AlertDialog.Builder builder = (ApiRequest.getResultCode(data) == 0) ? createSuccessDialog()
                : createResetFailureDialog(data);
        showAlert(builder, false);
    }

    private boolean isEmpty(String text) {
        return text == null || "".equals(text);
    }

    /**
     * Passes when the two passwords differ; when they are equal, the error is reported against the
     * new password field, not the old one.
     */
    private boolean validateNotSamePassword(String password1, String password2,
            AlertDialog.Builder builder) {
        return !password1.equals(password2) ? true : !showErrorAndSelect(
                builder, newPasswordEdit,
                R.string.user_modify_pwd_same_pwd_txt);
    }

    /**
     * Confirmation shown by the forgot-password button; ResetConfirmListener and
     * ResetCancelListener handle its two buttons.
     */
    private AlertDialog.Builder createForgetPasswordDialog() {
        new DialogBuilder();
        AlertDialog.Builder builder = DialogBuilder
                .createBuilder(this);
        builder.setMessage(R.string.reset_password_dialog_message)
                .setTitle(R.string.reset_password_dialog_title);
        builder.setPositiveButton(R.string.reset_password_dialog_ok,
                new ResetConfirmListener(this));
        builder.setNegativeButton(R.string.reset_password_dialog_cancel,
                new ResetCancelListener(this));
        return builder;
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The builder is created up front and shared by all checks, so every validation error carries
     * the same title and OK listener. The account comes from the session, not from a field, and no
     * progress dialog is shown for this request.
     */
    private void submit() {
        AlertDialog.Builder builder = createValidationFailureDialog();
        String oldPwd = readText(oldPasswordEdit);
        String newPwd = readText(newPasswordEdit);
        String repeatPwd = readText(repeatPasswordEdit);
        if (validateOldPassword(oldPwd, builder)
                && validateNewPassword(oldPwd, newPwd, builder)
                && validateRepeatPassword(newPwd, repeatPwd, builder)) {
            sendRequest(
                    15,
                    ApiRequest.buildPasswordRequest(
                            this,
                            LoginSession.getAccount(), null,
                            oldPwd, "2", newPwd));
        }
    }

    /**
     * Failure dialog for local validation; each check sets its own message before the dialog is
     * shown.
     */
    private AlertDialog.Builder createValidationFailureDialog() {
        new DialogBuilder();
        AlertDialog.Builder builder = DialogBuilder
                .createBuilder(this);
        builder.setTitle(R.string.reset_password_failed_dialog_title);
        builder.setPositiveButton(R.string.reset_password_dialog_ok,
                new ValidationErrorListener(this));
        return builder;
    }

    /**
     * Success dialog for a password change (request 15), shown as non-cancelable; its button label
     * is a literal string rather than a resource.
     */
    private void showSuccessDialog() {
        new DialogBuilder();
        AlertDialog.Builder builder = DialogBuilder
                .createBuilder(this);
        builder.setMessage(R.string.user_modify_pwd_success).setTitle(
                R.string.user_modify_pwd_success_title);
        builder.setPositiveButton("确定", new ModifySuccessListener(this));
        showAlert(builder, false);
    }

    /**
     * Reset success dialog returned to handleResponse, with OK routed to ResetSuccessListener.
     */
    private AlertDialog.Builder createSuccessDialog() {
        new DialogBuilder();
        AlertDialog.Builder builder = DialogBuilder
                .createBuilder(this);
        builder.setMessage(R.string.reset_password_success_dialog_message)
                .setTitle(R.string.reset_password_success_dialog_title);
        builder.setPositiveButton(R.string.reset_password_dialog_ok,
                new ResetSuccessListener(this));
        return builder;
    }

    /**
     * Alternative reset path: it goes through AccountApi with the session account and reports back
     * through ResetAccountCallback rather than the handler.
     */
    final void requestResetByAccount() {
        String account = LoginSession.getAccount();
        AccountApi.requestReset(this, account,
                new ResetAccountCallback(this));
    }

    /**
     * Dismisses only when the dialog is showing, so handleMessage can call it for every reply,
     * including replies where no dialog was shown.
     */
    private void hideProgressDialog() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.loong_user_modify_pwd_view);
        // initViews must run after setContentView, because it looks up the fields and buttons in
        // that layout.
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Back and cancel both just close the screen. The forgot-password dialog is shown as
        // non-cancelable, so only its two buttons close it.
        switch (v.getId()) {
        case R.id.back_btn:
            finish();
            break;
        case R.id.modify_psw_commit_btn:
            submit();
            break;
        case R.id.modify_psw_cancel_btn:
            finish();
            break;
        case R.id.foget_password_btn:
            AlertDialog.Builder builder = createForgetPasswordDialog();
            showAlert(builder, false);
            break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        visible = false;
    }
}
