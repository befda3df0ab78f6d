/*
 * Drives periodic log upload: scheduleUpload sets a repeating wakeup alarm that broadcasts to this
 * receiver, each broadcast starts LogUploadService, and cancelUpload removes the alarm and stops
 * the service.
 */
package com.renvelin.log.csdata;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class LogUploadReceiver extends BroadcastReceiver {

	public static void scheduleUpload(Context ctx) {
		Intent intent = new Intent(ctx, LogUploadReceiver.class);
		// Built the same way in cancelUpload, with request code 0 and the same target, so the
		// cancel matches this alarm.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(ctx, 0, intent,
				0);
		// Using the current elapsed time as trigger time fires the first alarm right away; later
		// ones follow every 1000*60*60 = 3,600,000 ms, one hour.
		long firstDelay = SystemClock.elapsedRealtime();
		long interval = 1000 * 60 * 60;
		AlarmManager alarmMgr = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstDelay,
				interval, alarmIntent);
	}

	public static void cancelUpload(Context ctx) {
		Intent intent = new Intent(ctx, LogUploadReceiver.class);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(ctx, 0, intent,
				0);
		AlarmManager am = (AlarmManager) ctx
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(alarmIntent);
		LogUploadService.stopUploadService(ctx);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUploadService.startUploadService(context);
	}

}
