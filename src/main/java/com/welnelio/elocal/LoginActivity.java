/*
 * Collects a phone number and password, checks them locally, and sends the login request from an
 * AsyncTask off the main thread. On result code 00 the credentials and returned user info are
 * stored through LoginUtil. The activity then either launches the component named in its starting
 * intent or returns RESULT_OK to its caller. Both tasks share the progress dialog field mPd, and
 * onDestroy cancels any unfinished task and dismisses that dialog. The reset-password link opens a
 * web page in WebViewActivity.
 */
package com.welnelio.elocal;

import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.elocal.http.LoginAccessor;
import com.welnelio.elocal.model.PasswordRequest;
import com.welnelio.elocal.model.PasswordResult;
import com.welnelio.elocal.model.UserInfo;
import com.welnelio.elocal.util.CommTools;
import com.welnelio.elocal.util.LoginUtil;
import com.welnelio.elocal.view.CustomDialog;
import com.welnelio.elocal.view.MyProgressDialog;

/**
 * 登录界面activity
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEtPhone;
    private EditText mEtPassword;
    private LoginTask mLoginTask;
    private SetPasswordTask mSetPasswordTask;
    /**
     * Set in onCreate only when the intent carries both names; when null, loginSuccess hands a
     * result back to the caller instead.
     */
    private ComponentName mTargetComponentName;
    private MyProgressDialog mPd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        // The package extra is read under the key TargerPackageName exactly as spelled, so a
        // caller using any other key leaves the target unset.
        String packageNameString = getIntent().getStringExtra("TargerPackageName");
        String classNameString = getIntent().getStringExtra("TargetClassName");
        if (packageNameString != null && classNameString != null) {
            mTargetComponentName = new ComponentName(packageNameString, classNameString);
        }

        mEtPhone = (EditText) findViewById(R.id.EtPhone);
        mEtPassword = (EditText) findViewById(R.id.EtPassword);
        Button submit = (Button) findViewById(R.id.BtnSubmit);
        submit.setOnClickListener(this);
        TextView getPassword = (TextView) findViewById(R.id.TvGetPassword);
        getPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the submit button and the reset-password text are handled; clicks from any other
        // view do nothing.
        switch (v.getId()) {
        case R.id.BtnSubmit:
            doLogin();
            break;
        case R.id.TvGetPassword:
            // 此url显示的为重置密码界面
            String url = "https://e.189.cn/wap/findPwd.do";
            String title = getResources().getString(R.string.pwd_get);
            Intent resetIntent = new Intent(this, WebViewActivity.class);
            resetIntent.putExtra("url", url);
            resetIntent.putExtra("title", title);
            startActivity(resetIntent);
            break;
        }
    }

    private void doLogin() {
        // Because of short-circuiting, the phone is checked first, and the password check and its
        // toast run only when the phone is valid.
        if (!invalidPhone() && !invalidPassword()) {
            if (!CommTools.isNetworkAvailable(mContext)) {
                CustomDialog
                        .createDialog(mContext, mContext.getString(R.string.unavailablenetwork),
                                mContext.getString(R.string.alert_dialog_button_ok)).show();
            } else {
                // Any earlier login task is cancelled before a new one starts, so repeated taps
                // leave at most one task whose result is handled.
                if (mLoginTask != null) {
                    mLoginTask.cancel(true);
                }
                mLoginTask = new LoginTask();
                mLoginTask.execute();
            }
        }
    }

    /**
     * 验证手机号码是否有效
     * 
     * @return true:无效； false:有效；
     */
    private boolean invalidPhone() {
        // Starts as invalid and turns false only for a non-empty number that
        // CommTools.isValidPhone accepts; each failure focuses the field and shows a toast.
        boolean invalid = true;
        String phone = mEtPhone.getText().toString();
        if (phone != null && !phone.equals("")) {
            if (!CommTools.isValidPhone(phone)) {
                mEtPhone.requestFocus();
                Toast.makeText(LoginActivity.this, "请填写正确的手机号", Toast.LENGTH_LONG).show();
            } else {
                invalid = false;
            }
        } else {
            mEtPhone.requestFocus();
            Toast.makeText(LoginActivity.this, "请填写手机号", Toast.LENGTH_LONG).show();
        }
        return invalid;
    }

    private boolean invalidPassword() {
        boolean invalid = true;
        String password = mEtPassword.getText().toString();
        // Only emptiness is checked, so any non-empty text passes, including spaces.
        if (password.equals("")) {
            mEtPassword.requestFocus();
            Toast.makeText(LoginActivity.this, "请填写密码", Toast.LENGTH_LONG).show();
        } else {
            invalid = false;
        }
        return invalid;
    }

    private void loginSuccess() {
        // The activity finishes either way; with a target set, setResult is not called and a
        // waiting caller gets the default RESULT_CANCELED.
        if (mTargetComponentName != null) {
            Intent intent = new Intent();
            intent.setComponent(mTargetComponentName);
            startActivity(intent);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    private class LoginTask extends AsyncTask<Void, Void, UserInfo> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored in mPd so that onPostExecute and onDestroy can dismiss it.
            mPd = MyProgressDialog.show(mContext, "登录中...");
        }

        @Override
        protected UserInfo doInBackground(Void... params) {
            // Runs on a background thread and reads whatever text both fields hold at that moment.
            return LoginAccessor
                    .login(mContext, mEtPhone.getText().toString(), mEtPassword.getText().toString());
        }

        @Override
        protected void onPostExecute(UserInfo result) {
            super.onPostExecute(result);
            if (mPd != null) {
                mPd.dismiss();
            }

            // Putting the literal first keeps a null result code from throwing; a non-empty server
            // description is shown, otherwise a generic failure message.
            if (result != null && "00".equals(result.result)) {
                // Phone and password are saved from the fields as they are now, before
                // loginSuccess finishes the activity.
                LoginUtil.setLoginParams(mContext, mEtPhone.getText().toString(), mEtPassword
                        .getText().toString());
                LoginUtil.setUserInfo(mContext, result);
                loginSuccess();
            } else if (result != null && result.description != null
                    && !"".equals(result.description)) {
                Toast.makeText(mContext, result.description, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, "登录失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class SetPasswordTask extends AsyncTask<Void, Void, PasswordResult> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mPd = MyProgressDialog.show(mContext, "数据处理中...");
        }

        @Override
        protected PasswordResult doInBackground(Void... params) {
            PasswordRequest request = new PasswordRequest();
            // The request carries only type code 1 and the phone number, with no password.
            request.setPwdType = "1";
            request.phone = mEtPhone.getText().toString();
            return LoginAccessor.setPassword(mContext, request);
        }

        @Override
        protected void onPostExecute(PasswordResult result) {
            super.onPostExecute(result);
            if (mPd != null) {
                mPd.dismiss();
            }

            // Success shows a dialog saying the password text message was sent; on failure the
            // server description is shown when it is not null.
            if (result != null && result.result.equals("00")) {
                CustomDialog
                        .createDialog(mContext, "密码短信已发送",
                                mContext.getString(R.string.alert_dialog_button_ok)).show();
            } else {
                if (result != null && result.description != null) {
                    Toast.makeText(mContext, result.description, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "请稍后再试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only unfinished tasks are cancelled; cancel(true) may interrupt the worker thread, and a
        // cancelled task does not reach onPostExecute.
        if(mLoginTask != null && mLoginTask.getStatus() != AsyncTask.Status.FINISHED) {
            mLoginTask.cancel(true);
        }
        
        if(mSetPasswordTask != null && mSetPasswordTask.getStatus() != AsyncTask.Status.FINISHED) {
            mSetPasswordTask.cancel(true);
        }

        // Dismissing here keeps the dialog from outliving the activity window, and clearing the
        // field drops the reference.
        if (mPd != null) {
            mPd.dismiss();
            mPd = null;
        }
    }
}
