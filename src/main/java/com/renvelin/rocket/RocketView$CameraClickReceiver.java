package com.renvelin.rocket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class RocketView$CameraClickReceiver extends BroadcastReceiver {
	final RocketView rocketView;
	
	public RocketView$CameraClickReceiver(RocketView view) {
		this.rocketView = view;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ((RocketView.ACTION_CAMERA_CALLBACK_PIC.equals(action)) || (RocketView.ACTION_CAMERA_CALLBACK_VIDEO.equals(action))) {
			String _result = intent.getStringExtra(RocketView.CB_KEY_CODE);
			if ((_result != null) && ("1".equals(_result))) {
				rocketView.mRocketCamera.resumeCameraThread(0);
				Log.d("RocketView", "get camera data");
			} else {
				rocketView.mRocketCamera.resumeCameraThread(1);
				Log.w("RocketView", "not get camera data");
			}
		}
	}
}
