// Stand-in for the WeChat SDK's WXTextObject, written for this project: the text of a shared message.
package com.tencent.mm.sdk.openapi;

public class WXTextObject {

	public String text;
}
