// Stand-in for the Sina Weibo share SDK's IWeiboShareAPI, written for this project: the calls
// util/Share.java and WeiboResponseActivity make. WeiboShareSDK.createWeiboAPI returns the one
// implementation, which finds no Weibo app.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

import com.sina.weibo.sdk.exception.WeiboShareException;

public interface IWeiboShareAPI {

	boolean isWeiboAppInstalled();

	void registerWeiboDownloadListener(IWeiboDownloadListener listener);

	/** Returns true when sharing can go ahead; otherwise throws, or returns false when throwIfAbsent is false. */
	boolean checkEnvironment(boolean throwIfAbsent) throws WeiboShareException;

	boolean registerApp();

	boolean sendRequest(SendMessageToWeiboRequest request);

	/** Returns true when the intent carried a response and handler was told of it. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
