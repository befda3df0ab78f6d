/*
 * Receives the result of a Weibo share, reports it in a toast and then closes. The launching
 * intent (onCreate) and any intent delivered later to the running instance (onNewIntent) both pass
 * through showResponse. showResponse hands the intent to the SDK, which calls back onResponse.
 * sWeiboShareAPI must be assigned before this activity starts; while it is null nothing is handled
 * and the activity stays open.
 */
package com.welnelio.elocal;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

public class WeiboResponseActivity extends BaseActivity implements IWeiboHandler.Response {

	/**
	 * Static, so it is shared by every instance; it must be set from outside this class.
	 */
	public static IWeiboShareAPI sWeiboShareAPI;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showResponse(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showResponse(intent);
	}
	
	public void showResponse(Intent intent) {
		// With no API object this does nothing, and onResponse, which is the only place that calls
		// finish, never runs.
		if (sWeiboShareAPI != null) {
			sWeiboShareAPI.handleWeiboResponse(intent, this);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0: 成功, 1: 取消, 2: 失败
		switch (baseResp.errCode) {
        case 0:
            Toast.makeText(mContext , "分享成功！", Toast.LENGTH_LONG).show();
            break;
        case 1:
            Toast.makeText(mContext , "取消分享！", Toast.LENGTH_LONG).show();
            break;
        case 2:
            Toast.makeText(mContext, 
            		"分享失败！ Error Message: " + baseResp.errMsg, 
                    Toast.LENGTH_LONG).show();
            break;
        }
		// Runs for every code, including ones no case matches, which close without a toast.
		finish();
	}

}
