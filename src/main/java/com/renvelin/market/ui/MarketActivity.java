/*
 * Shows a market page in an embedded RocketView, asking for login first when LoginSession reports
 * none. onCreate builds the layout, the main-thread handler and the progress dialog, then either
 * shows the login dialog or calls loadActivity. loadActivity sends a request whose reply reaches
 * handleResult through the handler. handleResult loads the returned URL or switches to the error
 * layout, whose reload button calls loadActivity again. The login dialog starts login with request
 * code 88, and onActivityResult then either reloads or finishes.
 */
package com.renvelin.market.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnelio.elocal.R;
import com.welnelio.elocal.ui.LoadingDialog;
import com.veltebex.lthandmap.login.session.LoginSession;
import com.welnelio.elocal.view.DialogBuilder;
import com.renvelin.lbswm.api.ApiRequest;
import com.renvelin.lbswm.api.RequestSender;
import com.renvelin.lbswm.ui.DialogUtils;
import com.renvelin.market.bridge.Mole;
import com.renvelin.market.protocol.MarketRequestFactory;
import com.renvelin.rocket.RocketView;

public class MarketActivity extends Activity  implements RocketView.IRocketActivity {
	
	public static boolean loggedIn = false;
	
	public static void markReady() {
		loggedIn = true;
	}
	
    public static String smaType = "sma";
    /**
     * Intent extra key under which launch stores the activity id and onCreate reads it back.
     */
    public static String extraId = "aid";
    
    /**
     * -1 means the activity list. It is set from the launch intent in onCreate and reused by the
     * reload button and after login.
     */
    int activityId = -1;
    
    RocketView webView;
    
    LoadingDialog progressDialog;
	Handler handler;
	
	LinearLayout errorLayout;
	LinearLayout rocketLayout;
	
	TextView errorText;
	Button reloadButton;
	
    /**
     * Holds the callback given through setUploadMsg, as RocketView.IRocketActivity requires.
     */
    protected ValueCallback uploadMsg = null;
    
    /**
     * An aid of -1 requests the activity list (0x20) instead of one activity (0x21), unless an
     * earlier list reply left its page in MarketCache, which is then shown again. The reply
     * comes back on handler with that what code. The progress dialog shown here is dismissed in
     * handleResult.
     */
    private void loadActivity(int aid) {
    	if (aid != -1) {
    		Bundle bundle = MarketRequestFactory.buildActivityRequest(this, aid);
    		RequestSender.send(this, handler, 0x21, bundle);
    		progressDialog.show();
    	} else if (MarketCache.getListUrl() != null) {
    		webView.loadUrl(MarketCache.getListUrl());
    		int number = MarketCache.getTotalNumber();
    		if (number > 0) {
    			Toast.makeText(this, getString(R.string.market_activity_total_number, number), Toast.LENGTH_SHORT).show();
    		}
    	} else {
	        Bundle bundle = MarketRequestFactory.buildActivityListRequest(this, "TIME", "ACTNAME", null);
	        RequestSender.send(this, handler, 0x20, bundle);
	        progressDialog.show();
    	}
    }
    
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// 0x58 is 88, the request code showLoginDialog passes to startLogin. If the user is still
		// not logged in when login returns, the activity closes instead of loading.
		if (requestCode == 0x58) {
			if (!LoginSession.isLoggedIn()) {
	    		finish();
	    	} else {
	    		loadActivity(activityId);
			}
		}
    	// Every result, the login one included, is also passed to
    	// RocketView.OnActivityResult_FileChooser together with this activity.
    	RocketView.OnActivityResult_FileChooser(requestCode, resultCode, data, this);
    }
    
    /**
     * Opens the screen for one activity id; pass -1 to show the list.
     */
    public static void launch(Context context, int aid) {
        Intent intent = new Intent(context, MarketActivity.class);
        intent.putExtra(extraId, aid);
        context.startActivity(intent);
    }
    
    /**
     * The URL comes from the reply body: str_activity_url for 0x21, or str_activity_list_url plus
     * int_total_num for 0x20, which are also stored in MarketCache. Content is shown only when a
     * URL came back and the result code is 0; otherwise an error dialog and the error layout
     * appear. Example: a 0x20 reply with code 0 and int_total_num 12 loads the list URL and shows
     * a toast with 12.
     */
    private void handleResult(final Message msg) {
    	Bundle data = msg.getData();
    	if (data != null) {
			int responseCode = ApiRequest.getResultCode(data);
			String url = null;
			int number = 0;
			
			if (msg.what == 0x21) {
				Bundle bodyData = data.getBundle("body");
				if (bodyData != null) {
					url = bodyData.getString("str_activity_url");
				}
			} else if (msg.what == 0x20) {
				Bundle bodyData = data.getBundle("body");
				if (bodyData != null) {
					url = bodyData.getString("str_activity_list_url");
					number = bodyData.getInt("int_total_num", 0);
					MarketCache.setListUrl(url);
					MarketCache.saveTotalNumber(this, number);
				}
			}
			
			
			// Dismissed before either outcome, so the error dialog never opens on top of it.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			if ((url != null) && (responseCode == 0)) {
				showContent(url);
				if (number > 0) {
					Toast.makeText(this, getString(R.string.market_activity_total_number, number), Toast.LENGTH_SHORT).show();
				}
			} else {
		    	// The dialog's button only closes it; the error layout stays up with its reload
		    	// button.
		    	DialogUtils.showErrorDialog(this, responseCode, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		    	
		    	// An empty or missing server message falls back to the default error text.
		    	String errorText = ApiRequest.getResultMessage(data);
		    	if (errorText == null || "".equals(errorText)) {
		    		errorText = getString(R.string.market_activity_error_text);
		    	}
		    	
		    	showError(errorText);
			}
		}
    }
    
    /**
     * Hides the web view rather than removing it, so its page and history remain for the next
     * showContent.
     */
    private void showError(String text) {
    	errorLayout.setVisibility(View.VISIBLE);
    	rocketLayout.setVisibility(View.INVISIBLE);
    	
    	errorText.setText(text);
    }
    
    /**
     * Not cancelable, so the user must choose: OK starts login with code 88, handled in
     * onActivityResult, and Cancel closes the activity.
     */
    private void showLoginDialog() {
		DialogBuilder.createBuilder(this)
			.setTitle(R.string.market_activity_login_dialog_title)
			.setMessage(R.string.market_activity_login_dialog_msg)
			.setCancelable(false)
			.setPositiveButton(R.string.ui_utils_ok, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							LoginSession.startLogin(MarketActivity.this, 88);
						}
					})
			.setNegativeButton(R.string.ui_utils_cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).show();
    }
    
    /**
     * A null url only switches layouts without loading anything, which onCreate uses to show the
     * empty web view at start.
     */
    private void showContent(String url) {
    	errorLayout.setVisibility(View.INVISIBLE);
    	rocketLayout.setVisibility(View.VISIBLE);
    	
    	if (url != null) {
    		webView.loadUrl(url);
    	}
    }
    
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run before setContentView; window features cannot be requested once content is set.
        getWindow().requestFeature( Window.FEATURE_PROGRESS );
        
        setContentView(R.layout.loong_market_activity);
        
        errorLayout = (LinearLayout) findViewById(R.id.market_error_layout);
        rocketLayout = (LinearLayout) findViewById(R.id.market_rocket_view_layout);
        
        errorText = (TextView) findViewById(R.id.market_error_tv);
        reloadButton = (Button) findViewById(R.id.market_reload_btn);
        
        reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadActivity(activityId);
			}
		});
        
		// Paired with Mole.unbindActivity in onDestroy.
		Mole.bindIw2Activity(this);
		
		webView = new RocketView(this);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        webView.setLayoutParams(lp);
        
        rocketLayout.addView(webView);
		
		showContent(null);
		
		// A missing extra keeps activityId at -1, so the list is loaded.
		Intent intent = getIntent();
		if (intent != null) {
			activityId = intent.getIntExtra(extraId, -1);
		}
		// Runs on the main looper so handleResult can touch views. A message arriving after
		// onDestroy has nulled webView is dropped, and other what codes are ignored.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(final Message msg) {
				if (webView == null) {
					return;
				}
				switch (msg.what) {
				case 0x20:
				case 0x21:
					handleResult(msg);
					break;
				}
			}
		};
		
		progressDialog = new LoadingDialog(this);
		progressDialog.setMessage(getString(R.string.waiting_txt_wait));
		progressDialog.setIndeterminate(true);
		// Cancelable, so the user can dismiss it while a request is pending; handleResult
		// dismisses it only if it is still showing.
		progressDialog.setCancelable(true);
		
		// handler and progressDialog must already exist here, because loadActivity uses both.
		if (!LoginSession.isLoggedIn()) {
			showLoginDialog();
		} else {
			loadActivity(activityId);
		}
    }
	
	@Override
	public void setUploadMsg(ValueCallback uploadmsg) {
		this.uploadMsg = uploadmsg;
	}
	
	@Override
	public ValueCallback getUploadMsg() {
		return uploadMsg;
	}
	
	@Override
    protected void onDestroy() {
        Mole.unbindActivity();
        // Pending replies are removed before the web view is destroyed and nulled; the null check
        // in handleMessage covers any that still arrive.
        handler.removeCallbacksAndMessages(null);
        webView.destroy();
        webView = null;
		super.onDestroy();
	}
	
	@Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean flag = false;
        // Back first steps through the web view's history; only when there is none does the
        // default key handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView != null) && webView.canGoBack()) {
            webView.goBack();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
