package com.renvelin.lbswm.ui;

import android.widget.Toast;

import com.renvelin.lbswm.preinstall.PreinstallManager;
import com.welnelio.elocal.R;

/**
 * Backs the store's records up for a preinstalled build, then closes the wait dialog and tells how
 * it went.
 */
public class BackupRunnable implements Runnable {
	private final UiMainActivity activity;

	public BackupRunnable(UiMainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		final boolean ok = PreinstallManager.backup(activity);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.progressDialog.dismiss();
				Toast.makeText(activity, ok ? R.string.preinstall_msg_backup_ok : R.string.preinstall_msg_backup_failed,
						Toast.LENGTH_LONG).show();
			}
		});
	}
}
