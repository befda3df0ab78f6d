/*
 * Uploads pending client logs: each start reads the pending log text from LogQueries, converts it
 * to bytes, Base64-encodes it and sends it as request type 35 with an UploadCallback.
 */
package com.renvelin.log.csdata;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.renvelin.lbswm.api.RequestSender;
import com.renvelin.lbswm.appdownloader.ByteUtils;
import com.renvelin.log.database.LogQueries;
import android.util.Base64;

public class LogUploadService extends Service {

	public static void startUploadService(Context ctx) {
		Intent intent = new Intent(ctx, LogUploadService.class);
		ctx.startService(intent);
	}

	// 在这里处理上传的细节
	private void uploadLogs(LogUploadService ctx) {
		String logs = LogQueries.getPendingLog(ctx);
		// Null or empty log text sends nothing.
		if (logs != null && !"".equals(logs)) {
			byte[] bytes = ByteUtils.toBytes(logs);
			if (bytes != null) {
				// Base64.DEFAULT inserts a line break every 76 output characters, so long logs
				// give a multi-line string.
				String bytesStr = Base64.encodeToString(bytes, Base64.DEFAULT);
				if (bytesStr != null) {
					RequestSender.send(ctx, new UploadCallback(this, ctx), 35,
							UploadParams.build(ctx, bytesStr));
				}
			}
		}
	}

	public static void stopUploadService(Context ctx) {
		Intent intent = new Intent(ctx, LogUploadService.class);
		ctx.stopService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service; binding is not supported.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Runs on every start, so each alarm broadcast triggers one upload attempt.
		uploadLogs(this);
	}
}
