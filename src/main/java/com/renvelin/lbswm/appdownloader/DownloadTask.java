/*
 * Downloads one app's package on a worker thread, writes its progress into the app's record and
 * finishes on the main thread. start marks the record and launches run. run streams the URL into
 * the file and posts end to the main looper. end writes the final state, shows the result, opens
 * the installer when the download succeeded and tells the queue, which hands on the next waiting
 * task. The first constructor reads the title and address from the app's record and fails the task
 * at once when there is no address.
 */
package com.renvelin.lbswm.appdownloader;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.renvelin.lbswm.content.AppContent;
import com.welnelio.elocal.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One app's download into lbswm/ on external storage. Its status is 0 waiting, 1 running, 6
 * finished, 7 failed (a status of 6 or more is final). While it runs, the app's record keeps the
 * size and the bytes so far (size/ds, or n_size/n_ds for a newer version, category 1) and its state
 * (1 or 4); at the end the state becomes 2, the installer is opened on the file, or 5/6 when it failed.
 */
public class DownloadTask implements Runnable {
	static final int WAITING = 0;
	static final int RUNNING = 1;
	static final int FINISHED = 6;
	static final int FAILED = 7;

	private final Context context;
	private final int id;
	private final int category;
	private String url;
	private String fileName;
	private String title;
	private int status = WAITING;
	private String statusInfo;
	DownloadTaskQueue queue;

	public DownloadTask(Context ctx, int lbsId, int category, boolean autoPlay) {
		this.context = ctx;
		this.id = lbsId;
		this.category = category;
		Cursor c = AppContent.queryApp(ctx, lbsId);
		if (c != null) {
			if (c.moveToFirst()) {
				title = c.getString(c.getColumnIndex("name"));
				String urls = c.getString(c.getColumnIndex("urls"));
				// urls holds addresses separated by ";", and only the first is used, e.g. "a;b"
				// gives "a".
				url = urls == null ? null : urls.split(";")[0];
			}
			c.close();
		}
		fileName = "app" + lbsId + ".apk";
		// A task failed here never downloads, since start only acts on a waiting task.
		if (url == null || url.length() == 0) {
			status = FAILED;
			statusInfo = ctx.getString(R.string.download_no_url);
		}
	}

	/** A download of source into the file name, shown as showName. */
	public DownloadTask(Context ctx, int lbsId, String name, String source, String pkgName, String showName,
			String appName, String appVer, int appCode, String app2ServerVer, int appSize) {
		this.context = ctx;
		this.id = lbsId;
		this.category = 0;
		this.url = source;
		this.fileName = name;
		this.title = showName;
	}

	public int getId() {
		return id;
	}

	public int getStatus() {
		return status;
	}

	public String getFileName() {
		return fileName;
	}

	public String getStatusInfo() {
		return statusInfo;
	}

	public String getTitle() {
		return title;
	}

	public void start() {
		// A second start, or a resume of a running or ended task, does nothing.
		if (status != WAITING) {
			return;
		}
		status = RUNNING;
		ContentValues values = new ContentValues();
		// The state is written before the thread starts, so AppDownloadManager.restoreTasks finds
		// the task again (1 for the app, 4 for its newer version).
		values.put("state", category == 0 ? 1 : 4);
		update(values);
		new Thread(this, "DownloadTask-" + id).start();
	}

	public void resume() {
		start();
	}

	@Override
	public void run() {
		final File file = new File(Environment.getExternalStorageDirectory(), "lbswm/" + fileName);
		boolean ok = false;
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// getContentLength gives -1 when the length is unknown; then every chunk updates the
			// record and any complete read counts as success.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int done = 0;
				long percent = -1;
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
					done += n;
					// The record is written only when the whole percent changes, e.g. for
					// 10,000,000 bytes read at most 8192 at a time that is about 100 writes
					// instead of over 1200; done * 100L is computed as a long so it cannot
					// overflow int past about 21 MB.
					if (total <= 0 || done * 100L / total != percent) {
						percent = total <= 0 ? -1 : done * 100L / total;
						ContentValues values = new ContentValues();
						// Math.max keeps size at least ds when the length is unknown (-1) or the
						// server sends more than announced.
						values.put(category == 0 ? "size" : "n_size", Math.max(total, done));
						values.put(category == 0 ? "ds" : "n_ds", done);
						update(values);
					}
				}
				// A stream that ends before the announced length counts as failed.
				ok = total <= 0 || done == total;
			} finally {
				if (out != null) {
					out.close();
				}
				in.close();
			}
		} catch (IOException e) {
			ok = false;
		}
		final boolean finished = ok;
		// end runs on the main thread, so the status, the final record, the installer and the
		// queue callback are all handled there.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				end(finished, file);
			}
		});
	}

	private void end(boolean finished, File file) {
		ContentValues values = new ContentValues();
		if (finished) {
			status = FINISHED;
			statusInfo = context.getString(R.string.download_finished);
			values.put("state", 2);
			values.put("file", file.getAbsolutePath());
			// For a newer version its n_version, n_size and n_ds are read before the reset below,
			// moved into the main columns in the same update, and the n_ columns go back to their
			// table defaults.
			if (category != 0) {
				Cursor c = AppContent.queryApp(context, id);
				if (c != null) {
					if (c.moveToFirst()) {
						values.put("version", c.getString(c.getColumnIndex("n_version")));
						values.put("size", c.getInt(c.getColumnIndex("n_size")));
						values.put("ds", c.getInt(c.getColumnIndex("n_ds")));
					}
					c.close();
				}
				values.put("n_id", -1);
				values.putNull("n_version");
				values.put("n_size", 0);
				values.put("n_ds", 0);
			}
		} else {
			status = FAILED;
			statusInfo = context.getString(R.string.download_failed);
			values.put("state", category == 0 ? 5 : 6);
		}
		update(values);
		DownloadStatusNotifier.show(context, fileName, status, statusInfo);
		if (finished) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// FLAG_ACTIVITY_NEW_TASK is needed because the context that starts the installer may
			// not be an Activity.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(install);
		}
		// queue is null for a task never added to a DownloadTaskQueue; done removes this task and
		// passes on the next waiting one.
		if (queue != null) {
			queue.done(this);
		}
	}

	private void update(ContentValues values) {
		context.getContentResolver().update(AppContent.appUri(id), values, null, null);
	}
}
