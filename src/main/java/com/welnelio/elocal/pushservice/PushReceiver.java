/*
 * Turns a received batch of messages into one status-bar notification, and only when the first
 * message's type code is 100. Tapping the notification opens BrowserActivity with a string taken
 * from the message as its URL extra. a(ArrayList) picks the message, showNotification builds and
 * posts the notification, and createBrowserIntent supplies the intent it launches.
 */
package com.welnelio.elocal.pushservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welnelio.elocal.BrowserActivity;

import java.util.ArrayList;

/**
 * 推送消息接收器, 收到消息后显示通知
 */
public class PushReceiver extends com.c.a.c.b {

	/**
	 * The intent carries two extras: "Open Main" set to true, and "URL" holding the given string.
	 */
	public Intent createBrowserIntent(String url) {
		return new Intent(a(), BrowserActivity.class).putExtra("Open Main", true).putExtra("URL", url);
	}

	public void showNotification(com.c.a.b.b.c.a msg, int matchMode, int msgMode) {
		NotificationManager notificationManager = (NotificationManager) a().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		// The icon is looked up in NotificationIcons by the match mode, which is 100 for every
		// call in this class.
		notification.icon = NotificationIcons.getIcons().get(matchMode).intValue();
		notification.tickerText = msg.d();
		notification.defaults = msgMode;
		notification.audioStreamType = Notification.STREAM_DEFAULT;
		// Request code 0 is the same for every message. FLAG_UPDATE_CURRENT puts a newer message's
		// extras into an existing matching pending intent, and FLAG_ONE_SHOT lets it launch only
		// once.
		PendingIntent pendingIntent = PendingIntent.getActivity(a(), 0, createBrowserIntent(msg.c()),
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
		// setLatestEventInfo is gone from the platform (API 23): the same intent, title and text set directly
		notification.contentIntent = pendingIntent;
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, msg.d());
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, msg.e());
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// The id is fixed at 1, so each new notification replaces the one before it.
		notificationManager.notify(1, notification);
	}

	@Override
	public void a(ArrayList msgs) {
		// An empty batch does nothing, and only the first message is looked at. Any later messages
		// are ignored.
		if (msgs.size() > 0) {
			switch (((com.c.a.b.b.c.a) msgs.get(0)).a()) {
			// A type code other than 100 shows nothing.
			case 100:
				showNotification((com.c.a.b.b.c.a) msgs.get(0), 100, Notification.DEFAULT_SOUND);
				break;
			}
		}
	}
}
