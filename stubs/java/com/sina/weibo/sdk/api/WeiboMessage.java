// Stand-in for the Sina Weibo share SDK's WeiboMessage, written for this project: a post holding one
// text object, the only content this project shares.
package com.sina.weibo.sdk.api;

public class WeiboMessage {

	public TextObject mediaObject;
}
