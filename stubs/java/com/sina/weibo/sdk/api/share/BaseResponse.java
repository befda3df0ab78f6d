// Stand-in for the Sina Weibo share SDK's BaseResponse, written for this project: the outcome of a
// share (errCode 0 done, 1 cancelled, 2 failed, as WeiboResponseActivity reads it) and a message.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {

	public int errCode;
	public String errMsg;
}
