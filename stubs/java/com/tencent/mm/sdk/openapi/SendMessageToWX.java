// Stand-in for the WeChat SDK's SendMessageToWX, written for this project: holds the share request
// type Req (transaction id, message, and the chat or timeline scene).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req {

		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
