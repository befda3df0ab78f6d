// Stand-in for the WeChat SDK's WXMediaMessage, written for this project: a message holding one text
// object, the only content this project shares, and a description.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public WXTextObject mediaObject;
	public String description;
}
