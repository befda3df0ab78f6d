package com.renvelin.log.csdata;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renvelin.ads.csdata.AdsLogger;
import com.renvelin.lbswm.api.ApiRequest;
import com.renvelin.log.database.LogQueries;

/**
 * The answer to a log upload: an accepted upload clears the uploaded lines; either way the upload
 * service stops until the next alarm.
 */
public class UploadCallback extends Handler {
	private final Service service;
	private final Context ctx;

	public UploadCallback(Service service, Context ctx) {
		this.service = service;
		this.ctx = ctx;
	}

	@Override
	public void handleMessage(Message msg) {
		if (ApiRequest.isSuccess(msg.getData())) {
			LogQueries.clearUploaded(ctx);
		} else {
			AdsLogger.warn("LogUpload", "upload failed: " + ApiRequest.getResultMessage(msg.getData()));
		}
		service.stopSelf();
	}
}
