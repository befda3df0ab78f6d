// Stand-in for the Sina Weibo share SDK's SendMessageToWeiboRequest, written for this project: a
// share request with its transaction id and message.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMessage;

public class SendMessageToWeiboRequest {

	public String transaction;
	public WeiboMessage message;
}
