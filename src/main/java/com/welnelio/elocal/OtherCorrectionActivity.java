/*
 * A feedback form for a merchant that sends the typed text and email to the server as a correction
 * request. The title comes from the intent's type and name, while the merchant's details,
 * coordinates and area codes come from DataStore. The request goes through RequestSender to
 * requestHandler, which dismisses the progress dialog and shows the answer with
 * MapCorrectionActivity's answer helper, closing the screen on result code 0.
 */
package com.welnelio.elocal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.welnelio.elocal.util.DataStore;
import com.welnelio.elocal.util.ToastUtil;
import com.welnelio.elocal.ui.LoadingDialog;
import com.welnelio.elocal.ui.MerchantTitleView;
import com.welnelio.elocal.util.CommTools;
import com.renvelin.lbswm.api.ApiRequest;
import com.renvelin.lbswm.info.DeviceInfo2;
import com.renvelin.lbswm.api.RequestSender;

/**
 * 意见反馈界面
 * 
 */
public class OtherCorrectionActivity extends Activity implements
		View.OnClickListener {
	// 提交按钮
	private Button submitButton;
	// 文本输入框
	private EditText feedbackEdit;
	// 邮箱输入框
	private EditText emailEdit;

	private MerchantTitleView titleBar;

	private ProgressDialog progressDialog;

	private String type = "";
	private String name = "";
	private DataStore dataStore = DataStore.getInstance();

	private InputMethodManager inputMethodManager = null;

	/**
	 * Created with the activity; RequestSender is given it so the reply is posted here.
	 */
	Handler requestHandler = new OtherCorrectionHandler(this);

	/** 加载Intent中数据 */
	private void loadIntentExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A missing key sets the field to null, which initTitleBar checks; the title then
			// keeps its layout text.
			type = extras.getString("type");
			name = extras.getString("name");
		}
	}

	private void showProgress(int message_id) {
		progressDialog.setMessage(getString(message_id));
		progressDialog.show();
	}

	/**
	 * The dialog is shown after sending and dismissed by requestHandler when the reply comes.
	 */
	private void startRequest(int requestType, Bundle params, int message_id) {
		RequestSender.send(this, requestHandler, requestType, params);
		showProgress(message_id);
	}

	private void initProgressDialog() {
		progressDialog = new LoadingDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
	}

	private void initTitleBar() {
		titleBar = (MerchantTitleView) findViewById(R.id.title_bar);
		if (type != null && !type.equals("")) {
			titleBar.setTitleText(type);
		}
		if (name != null && !name.equals("")) {
			titleBar.setMerchantNameText(name);
		}
		titleBar.setRightButton(R.drawable.btn_logout_selector, false);
	}

	private void initViews() {

		feedbackEdit = (EditText) findViewById(R.id.menu_suggestion);
		emailEdit = (EditText) findViewById(R.id.email);
		submitButton = (Button) findViewById(R.id.menu_submit);
		submitButton.setOnClickListener(this);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The keyboard is toggled with a forced show and then a hide with HIDE_IMPLICIT_ONLY is
		// asked for the feedback box's window.
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
		inputMethodManager.hideSoftInputFromWindow(feedbackEdit.getWindowToken(),
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * 调用接口提交意见反馈信息
	 */
	private void submitFeedback() {
		String feedback = feedbackEdit.getText().toString().trim();
		String email = emailEdit.getText().toString().trim();
		// The text is trimmed, so whitespace alone counts as empty and shows the toast without
		// sending.
		if (feedback == null || feedback.equals("")) {
			ToastUtil.show(this, R.string.merchant_correction_customer_feedback_toast);
			return;
		}

		// Request type 30 with "5" carries the stored merchant name, phone, address, type and
		// coordinates plus the feedback, device info, email, city code and area code; without a
		// network only a toast is shown.
		if (CommTools.isNetworkAvailable(this)) {
		    startRequest(
		            30,
		            ApiRequest.buildParams(this, dataStore.getMerchantId(), "5",
		                    dataStore.getMerchantName(), dataStore.getMerchantPhone(),
		                    dataStore.getMerchantAddress(), dataStore.getMerchantType(),
		                    dataStore.getLongitude(), dataStore.getLatitude(), feedback, null,
		                    null, null, null, DeviceInfo2.getDeviceInfoHead()
		                            + DeviceInfo2.getDeviceInfoTail(), null, email,
		                    dataStore.getCityCode(), dataStore.getAreaCode()),
		            R.string.retrieve_pwd_please_wait);
		} else {
			ToastUtil.show(this, R.string.res_code_network_error);
		}

	}

	/**
	 * Called from onDestroy and from the handler; progressDialog must already exist, which
	 * initProgressDialog in onCreate ensures.
	 */
	final void dismissProgress() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_submit:
			submitFeedback();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.other_correction);

		// Extras are read before the title bar uses them, and the dialog is built before the views
		// so a submit can show it.
		loadIntentExtras();
		initProgressDialog();
		initTitleBar();
		initViews();
	}

	@Override
	protected void onDestroy() {
		dismissProgress();
		super.onDestroy();
	}

	/** The server's answer, shown as MapCorrectionActivity shows it. */
	static class OtherCorrectionHandler extends Handler {
		private final OtherCorrectionActivity activity;

		OtherCorrectionHandler(OtherCorrectionActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.dismissProgress();
			// The shared static helper is used, so result code 0 closes this screen and any other
			// code shows the same failure text as the map screen.
			MapCorrectionActivity.MapCorrectionRequestHandler.answer(activity, msg.getData());
		}
	}
}
