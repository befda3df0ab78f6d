package com.renvelin.lbswm.appdownloader;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;

import com.renvelin.lbswm.content.AppInfoContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's way to AppDownloadService: binds it on first use and hands it the downloads asked
 * for, those asked before the binding is made as soon as it is.
 */
public class AppDownloadManager implements ServiceConnection {
	private static AppDownloadManager instance;

	private final Context context;
	private AppDownloadService service;
	private final List<Runnable> pending = new ArrayList<Runnable>();

	private AppDownloadManager(Context context) {
		this.context = context;
	}

	public static synchronized AppDownloadManager getInstance(Context ctx) {
		if (instance == null || instance.context != ctx.getApplicationContext()) {
			instance = new AppDownloadManager(ctx.getApplicationContext());
		}
		return instance;
	}

	/** The apps recorded as downloading (state 1, or 4 for a newer version) are downloaded again. */
	public void restoreTasks() {
		Cursor c = context.getContentResolver().query(AppInfoContract.CONTENT_URI, new String[] { "_id", "state" },
				"state = ? OR state = ?", new String[] { "1", "4" }, null);
		if (c != null) {
			while (c.moveToNext()) {
				download(c.getInt(0), c.getInt(1) == 4 ? 1 : 0);
			}
			c.close();
		}
	}

	/** category 0 downloads the app, 1 its newer version. */
	public void download(final int appId, final int category) {
		pending.add(new Runnable() {
			@Override
			public void run() {
				service.addDownload(appId, category, true);
			}
		});
		if (service != null) {
			runPending();
		} else if (pending.size() == 1) {
			context.bindService(new Intent(context, AppDownloadService.class), this, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		service = ((DownloadBinder) binder).getService();
		runPending();
	}

	private void runPending() {
		for (Runnable r : pending) {
			r.run();
		}
		pending.clear();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		service = null;
	}
}
