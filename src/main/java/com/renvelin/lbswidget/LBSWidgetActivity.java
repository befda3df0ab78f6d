/*
 * Shows a web page in its own RocketView, placed in a black vertical LinearLayout and loaded from
 * the Intent's "url" extra. As an IRocketActivity it keeps the pending file-upload callback, and
 * it passes every activity result to RocketView's static file-chooser handler. The back key walks
 * the web history, and the view is destroyed with the activity.
 */
package com.renvelin.lbswidget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;

import com.renvelin.rocket.RocketView;
import com.renvelin.rocket.RocketView.IRocketActivity;

public class LBSWidgetActivity extends Activity implements IRocketActivity{
	private LinearLayout rootLayout; 
	
	private RocketView rocketView;	 

	/**
	 * Pending file-upload callback, set through setUploadMsg and returned by getUploadMsg; null
	 * when none is waiting.
	 */
	protected  ValueCallback uploadMsg = null;	
	
	@Override
	public ValueCallback getUploadMsg() {
		return uploadMsg;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every result is forwarded along with this activity, so the static handler can reach the
		// upload callback through the interface.
		RocketView.OnActivityResult_FileChooser(requestCode, resultCode, data, this);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is called further down.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0.0f);
		
		// A weight of 1 makes the web view fill the vertical root layout.
		LinearLayout.LayoutParams webViewLp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);

          rootLayout = new LinearLayout(this);
          
          rootLayout.setOrientation(LinearLayout.VERTICAL);
  
          rootLayout.setBackgroundColor(Color.BLACK);
  
          rootLayout.setLayoutParams(lp);
        
        
        rocketView = new RocketView( this
        		);
        
        rocketView.setLayoutParams(webViewLp);
        
        rootLayout.addView(rocketView);
  
        setContentView(rootLayout);
        rocketView.loadUrl(getIntent().getStringExtra("url"));
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// The view was created by this activity, so it is destroyed here after super.onDestroy.
		rocketView.destroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (rocketView == null)
			return super.onKeyDown(keyCode, event);
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(rocketView.canGoBack()){
				rocketView.goBack();
				return true;
			}
			else 
				return super.onKeyDown(keyCode, event);
		}
		
		// Keys other than back are reported unhandled without calling super.
		return false;
	}

	
	@Override
	public void setUploadMsg(ValueCallback uploadMsg){
		this.uploadMsg = uploadMsg;
	}
	
}
