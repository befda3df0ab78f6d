package com.welnelio.elocal;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.welnelio.elocal.ui.LoadingDialog;
import com.welnelio.elocal.ui.TitleView;
import com.veltebex.lthandmap.login.session.LoginSession;

/**
 * Feedback screen. Submission runs on a background thread and reports back through resultHandler.
 */
public class Menu_suggestion extends Activity {
	// 提交按钮
	private Button submitButton;
	// 文本输入框
	EditText suggestionEdit;
	// 邮箱输入框
	EditText emailEdit;
	String email;
	String suggestionText;

	LoadingDialog progressDialog;
	boolean submitting = false;
	Handler resultHandler = new SubmitResultHandler(this);

	/**
	 * 提交数据
	 */
	void submitSuggestion() {
		// Every call starts a new thread, so the UI thread is never blocked.
		new Thread(new SubmitTask(this)).start();
	}

	void hideKeyboard(View view) {
		// A null view is ignored.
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
		// Prefills the email only when the login session has one.
		if (LoginSession.getEmail() != null) {
			emailEdit.setText(LoginSession.getEmail());
		}

		submitButton.setOnClickListener(new SubmitClickListener(this));
	}
}
