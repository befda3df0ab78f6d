// Stand-in for the obfuscated older push SDK's receiver base class com.c.a.c.a, written for this
// project: pushservice.BroadcastReceiver extends it and names, through a(), the class that is to
// handle messages. There is no push connection behind it, so onReceive delivers nothing.
package com.c.a.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class a extends BroadcastReceiver {

	/** The message handler class, a subclass of com.c.a.c.b. */
	public abstract Class a();

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
