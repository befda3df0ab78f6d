package com.renvelin.log.database;

import android.net.Uri;

/**
 * The client log of ClientLogProvider: one row of log_table for each recorded event, its text in
 * the column "log".
 */
public class LogContract {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.renvelin.log.database.logprovider/log");
}
