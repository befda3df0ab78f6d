/*
 * Recording screen opened by open() with the same nested-bundle extras as PictureActivity. A
 * VideoPreview fills the screen under a start button and a hidden stop button placed in the same
 * corner. Start swaps the buttons once the preview reports recording. Stop, back and pause all go
 * through onRecStop, which runs once, reports "1" if recording started and "0" otherwise, and
 * finishes the activity.
 */
package com.renvelin.rocket.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.renvelin.rocket.RocketView;

public class VideoActivity extends Activity {

	private static final String KEY_DATA = "key_data";
	private static final String KEY_CAMREA_ID = "cameraId";
	private static final String KEY_DESTINATION_FILENAME = "destinationFilename";
	private static final String KEY_HIGHRES = "highRes";
	
	private static final String TAG = "VideoActivity";
	
	private VideoPreview mVideoPreview = null;
	private Button mBtnStart = null;
	private Button mBtnStop = null;
	private int mCameraId;
	private String mDestinationFilename;
	private boolean mHighRes = false;
	/**
	 * Guards onRecStop so that only one result is reported.
	 */
	private boolean mStopped = false;
	
	RelativeLayout root;
	
    final void onRecStart() {
    	mVideoPreview.start();
    	// A recorder that failed to start is reported as "0" and the screen closes.
    	if (!mVideoPreview.mIsRecording) {
    		onRecStop();
    		return;
    	}
    	// Disabling the start button is what marks recording as begun for onRecStop.
    	mBtnStart.setClickable(false);
    	mBtnStart.setVisibility(View.GONE);
    	mBtnStop.setVisibility(View.VISIBLE);
    }
    
    /**
     * Runs at most once; for example, a stop click and the onPause that follows finish() produce
     * only one report.
     */
    final void onRecStop() {
    	if (mStopped) {
    		return;
    	}
    	mStopped = true;
    	mVideoPreview.stop();
    	mBtnStop.setClickable(false);
    	mBtnStop.setVisibility(View.GONE);
    	
    	// start button still clickable means recording never started
    	if(mBtnStart.isClickable()) {
    		RocketView.callCameraJsEngineByIntent(this, "0");
    	} else {
    		RocketView.callCameraJsEngineByIntent(this, "1");
    	}
    	// Also covers the never-started case, so a late start click cannot restart the recorder
    	// after finish.
    	mBtnStart.setClickable(false);
    	
    	finish();
    }
    
    /**
     * Same PICK action and nested KEY_DATA bundle as PictureActivity.open, which onCreate reads
     * back.
     */
    public static void open(Context context, int cameraId, String destinationFilename, boolean highRes) {
	   Intent i = new Intent(context, VideoActivity.class);
       i.setAction("android.intent.action.PICK");
       Bundle bundle = new Bundle();
       bundle.putInt(KEY_CAMREA_ID, cameraId);
       bundle.putString(KEY_DESTINATION_FILENAME, destinationFilename);
       bundle.putBoolean(KEY_HIGHRES, highRes);
       i.putExtra(KEY_DATA, bundle);
       context.startActivity(i);
    }
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Extras are read before the preview is built, because VideoPreview takes mHighRes in its
		// constructor.
		Intent nextIntent = getIntent();
		if (nextIntent != null) {
			Bundle bundle = nextIntent.getExtras();
			bundle = bundle.getBundle(KEY_DATA);
			mCameraId = bundle.getInt(KEY_CAMREA_ID);
			mDestinationFilename = bundle.getString(KEY_DESTINATION_FILENAME);
			mHighRes = bundle.getBoolean(KEY_HIGHRES);
			Log.w(TAG, "CameraId not supported " + mCameraId);
		}
		
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		
		LayoutParams rootLp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		android.widget.LinearLayout.LayoutParams cameraLP = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0.0f);
		LayoutParams butLp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		// Both buttons share these params, so they occupy the same top-right spot and only one is
		// visible at a time.
		butLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		butLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		butLp.rightMargin = 5;
		butLp.topMargin = 5;
		
		root = new RelativeLayout(this);
		root.setLayoutParams(rootLp);
		mVideoPreview = new VideoPreview(this, mHighRes);
		mVideoPreview.setLayoutParams(cameraLP);
		root.addView(mVideoPreview);
		
		//----- stop ,start button -----
		mBtnStart = new Button(this);
		mBtnStart.setText("开始");
		mBtnStart.setLayoutParams(butLp);
    	mBtnStop = new Button(this);
    	mBtnStop.setText("停止");
    	mBtnStop.setLayoutParams(butLp);
    	// The stop button stays hidden and unclickable until onRecStart succeeds.
    	mBtnStop.setClickable(false);
    	mBtnStop.setVisibility(View.GONE);
    	
    	root.addView(mBtnStart);
    	root.addView(mBtnStop);
		setContentView(root);
    	
    	mBtnStart.setOnClickListener(new VideoStartListener(this));
    	mBtnStop.setOnClickListener(new VideoStopListener(this));
    	
    	// The destination is passed only when it is non-empty; otherwise no name is set on the
    	// preview.
    	if(mDestinationFilename != null && mDestinationFilename.length() != 0) {
    		mVideoPreview.setDestFilename(mDestinationFilename);
    	}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back stops and reports through onRecStop, which also closes the screen.
			onRecStop();
			// Consuming the key keeps the default back handling from running, since onRecStop
			// already calls finish.
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Any way of leaving the screen ends the recording and reports a result; the mStopped
		// guard makes repeat calls no-ops.
		onRecStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
}
