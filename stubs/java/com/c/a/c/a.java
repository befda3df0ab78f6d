// Stand-in for the obfuscated older push SDK's receiver base class com.c.a.c.a, written for this
// project: pushservice.BroadcastReceiver extends it and names, through a(), the class that is to
// handle messages. There is no push connection behind it: onReceive hands that class (with the
// Context) the one message the broadcast (action com.c.a.MESSAGE) carries in its extras "type" (int),
// "url", "title", "text".
package com.c.a.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public abstract class a extends BroadcastReceiver {

	/** The message handler class, a subclass of com.c.a.c.b. */
	public abstract Class a();

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			b handler = (b) a().newInstance();
			handler.attach(context);
			ArrayList<com.c.a.b.b.c.a> msgs = new ArrayList<com.c.a.b.b.c.a>();
			msgs.add(new com.c.a.b.b.c.a(intent.getIntExtra("type", 0), intent.getStringExtra("url"),
					intent.getStringExtra("title"), intent.getStringExtra("text")));
			handler.a(msgs);
		} catch (InstantiationException | IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
