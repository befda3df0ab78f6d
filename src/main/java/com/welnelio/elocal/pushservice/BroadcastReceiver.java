/*
 * Passes each received broadcast on to the inherited handling only when the CLIENT_IS_PUSH string
 * resource reads "true", ignoring case and surrounding spaces; otherwise it drops the broadcast.
 */
package com.welnelio.elocal.pushservice;

import android.content.Context;
import android.content.Intent;

import com.welnelio.elocal.R;

public class BroadcastReceiver extends com.c.a.c.a {

	@Override
	public Class a() {
		return PushReceiver.class;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(context.getString(R.string.CLIENT_IS_PUSH).trim().equalsIgnoreCase("true")){
			super.onReceive(context, intent);
		}
	}

}
