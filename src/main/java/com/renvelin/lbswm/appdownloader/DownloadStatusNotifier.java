package com.renvelin.lbswm.appdownloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.welnelio.elocal.R;

/**
 * Tells how a download ended: a notification, and the broadcast
 * renvelin.intent.action.DOWNLOAD_STATUS (extras "file", "status", "info") the store screens listen to.
 */
public class DownloadStatusNotifier {

	public static void show(Context ctx, String fileName, int status, String info) {
		Notification notification = new Notification.Builder(ctx).setSmallIcon(R.drawable.icon_download)
				.setContentTitle(fileName).setContentText(info).setAutoCancel(true).build();
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).notify(fileName.hashCode(),
				notification);
		Intent intent = new Intent("renvelin.intent.action.DOWNLOAD_STATUS");
		intent.putExtra("file", fileName);
		intent.putExtra("status", status);
		intent.putExtra("info", info);
		ctx.sendBroadcast(intent);
	}
}
