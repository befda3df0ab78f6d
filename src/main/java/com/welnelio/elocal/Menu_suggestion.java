/*
 * Collects a suggestion and an optional email and sends them on a background thread, showing the
 * server's answer when it returns. The click listener copies the trimmed texts into suggestionText
 * and email, sets submitting and shows a loading dialog before SubmitTask starts; SubmitTask reads
 * those fields and posts the HttpResult to resultHandler. submitting blocks a second send until
 * the result arrives, and destroyed keeps the handler from touching the dialog after the screen is
 * gone.
 */
package com.welnelio.elocal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.welnelio.elocal.http.Accessor;
import com.welnelio.elocal.model.HttpResult;
import com.welnelio.elocal.ui.LoadingDialog;
import com.welnelio.elocal.ui.TitleView;
import com.welnelio.elocal.util.ToastUtil;
import com.veltebex.lthandmap.login.session.LoginSession;

public class Menu_suggestion extends Activity {
	// 提交按钮
	private Button submitButton;
	// 文本输入框
	EditText suggestionEdit;
	// 邮箱输入框
	EditText emailEdit;
	/**
	 * Set by the click listener right before the worker starts and read by SubmitTask, so they
	 * hold the values at the moment of the click.
	 */
	String email;
	String suggestionText;

	LoadingDialog progressDialog;
	/**
	 * submitting is cleared when any result arrives; destroyed is set in onDestroy and checked by
	 * the result handler.
	 */
	boolean submitting = false;
	boolean destroyed = false;
	Handler resultHandler = new SubmitResultHandler(this);

	@Override
	protected void onDestroy() {
		destroyed = true;
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 提交数据
	 */
	void submitSuggestion() {
		new Thread(new SubmitTask(this)).start();
	}

	void hideKeyboard(View view) {
		if(view != null) {
		  InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		  manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lt_menu_suggestion);
		TitleView titleBar = (TitleView) findViewById(R.id.title_bar);
		titleBar.setTitleText(getString(R.string.main_activity_menu_suggestion_back));
		suggestionEdit = (EditText) findViewById(R.id.menu_suggestion);
		suggestionEdit.setOnTouchListener(new SuggestionTouchListener(this));
		emailEdit = (EditText) findViewById(R.id.email);
		submitButton = (Button) findViewById(R.id.menu_submit);
		// The email box is pre-filled from the login session when it holds an email.
		if (LoginSession.getEmail() != null) {
			emailEdit.setText(LoginSession.getEmail());
		}

		submitButton.setOnClickListener(new SubmitClickListener(this));
	}

	/** Sends the suggestion to the server's feedback and hands the result (HttpResult) to resultHandler. */
	static class SubmitTask implements Runnable {
		private final Menu_suggestion activity;

		SubmitTask(Menu_suggestion activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Runs off the UI thread; a null result reaches the handler and is shown as a network
			// error.
			HttpResult result = Accessor.doFeedback(activity, activity.suggestionText, activity.email);
			activity.resultHandler.sendMessage(activity.resultHandler.obtainMessage(0, result));
		}
	}

	/** The server's answer is shown; "00" closes the screen, anything else keeps the text. */
	static class SubmitResultHandler extends Handler {
		private final Menu_suggestion activity;

		SubmitResultHandler(Menu_suggestion activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			HttpResult result = (HttpResult) msg.obj;
			// Cleared before the destroyed check, so the flag is reset even when the screen is
			// gone.
			activity.submitting = false;
			if (activity.destroyed) {
				return;
			}
			activity.progressDialog.dismiss();
			// A null result shows the network error; otherwise the server's description is shown
			// whatever the code.
			if (result == null) {
				ToastUtil.showMessageRes(activity, R.string.res_code_network_error);
				return;
			}
			ToastUtil.showMessage(activity, result.description);
			if ("00".equals(result.resultCode)) {
				activity.finish();
			}
		}
	}

	/** An empty suggestion is refused; otherwise it is sent once at a time. */
	static class SubmitClickListener implements View.OnClickListener {
		private final Menu_suggestion activity;

		SubmitClickListener(Menu_suggestion activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.suggestionText = activity.suggestionEdit.getText().toString().trim();
			activity.email = activity.emailEdit.getText().toString().trim();
			// Trimming first means whitespace-only text counts as empty; a click while a send is
			// running does nothing.
			if (activity.suggestionText.length() == 0) {
				ToastUtil.showMessageRes(activity, R.string.merchant_correction_customer_feedback_toast);
			} else if (!activity.submitting) {
				activity.submitting = true;
				activity.hideKeyboard(v);
				// A new dialog for each send; the result handler dismisses it.
				activity.progressDialog = new LoadingDialog(activity);
				activity.progressDialog.setMessage(activity.getString(R.string.retrieve_pwd_please_wait));
				activity.progressDialog.show();
				activity.submitSuggestion();
			}
		}
	}

	/** The text box scrolls its own text instead of the page. */
	static class SuggestionTouchListener implements View.OnTouchListener {

		SuggestionTouchListener(Menu_suggestion activity) {
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Disallow is true on down and move and false on up, so the parent cannot take over
			// the gesture while the finger is on the box and gets it back after release.
			v.getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
			return false;
		}
	}
}
