// Stand-in for the obfuscated older push SDK's message handler base class com.c.a.c.b, written for
// this project: pushservice.PushReceiver extends it, reads its Context through a() and takes message
// lists through a(ArrayList). com.c.a.c.a attaches the receiving Context before it hands on messages.
package com.c.a.c;

import android.content.Context;

import java.util.ArrayList;

public abstract class b {

	private Context mContext;

	void attach(Context context) {
		mContext = context;
	}

	public Context a() {
		return mContext;
	}

	/** Called with a list of com.c.a.b.b.c.a messages. */
	public abstract void a(ArrayList msgs);
}
