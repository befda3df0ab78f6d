// Stand-in for the obfuscated older push SDK's message class com.c.a.b.b.c.a, written for this
// project: one pushed message as pushservice.PushReceiver reads it: a() type code, c() url,
// d() title, e() text. It only holds what it is built with.
package com.c.a.b.b.c;

public class a {

	private final int mType;
	private final String mUrl;
	private final String mTitle;
	private final String mText;

	public a(int type, String url, String title, String text) {
		mType = type;
		mUrl = url;
		mTitle = title;
		mText = text;
	}

	public int a() {
		return mType;
	}

	public String c() {
		return mUrl;
	}

	public String d() {
		return mTitle;
	}

	public String e() {
		return mText;
	}
}
