// Stand-in for the Sina Weibo share SDK's TextObject, written for this project: the text of a post.
package com.sina.weibo.sdk.api;

public class TextObject {

	public String text;
}
