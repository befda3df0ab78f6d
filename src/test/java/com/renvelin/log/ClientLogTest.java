/*
 * Checks ClientLogProvider's plain row operations through LogContract.CONTENT_URI. It also checks
 * the pending-log cycle of LogRecorder and LogQueries, in which rows recorded after the pending
 * log was read survive clearUploaded. The first test leaves the table empty, so getPendingLog
 * gives null.
 */
package com.renvelin.log;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renvelin.log.database.LogContract;
import com.renvelin.log.database.LogQueries;
import com.renvelin.log.database.LogRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The client log through ClientLogProvider, and what of it is pending and cleared. */
@RunWith(RobolectricTestRunner.class)
public class ClientLogTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();

	@Test
	public void logRowsAreInsertedQueriedUpdatedAndDeleted() {
		ContentValues values = new ContentValues();
		values.put("log", "a");
		Uri row = resolver.insert(LogContract.CONTENT_URI, values);
		values.put("log", "b");
		// The update goes through the row URI and changes that one row from a to b.
		assertEquals(1, resolver.update(row, values, null, null));
		try (Cursor c = resolver.query(row, new String[] { "log" }, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("b", c.getString(0));
		}
		assertEquals(1, resolver.delete(LogContract.CONTENT_URI, "log = ?", new String[] { "b" }));
		// With the only row deleted nothing is pending, and getPendingLog returns null.
		assertNull(LogQueries.getPendingLog(context));
	}

	@Test
	public void clearingKeepsWhatWasLoggedAfterThePendingLogWasRead() {
		// A coupon view is recorded as a pipe-separated line that starts with coupon_view and ends
		// with the arguments in order.
		LogRecorder.logCouponView(context, 7, "map", "C005", "3991400,11641100", 12);
		String pending = LogQueries.getPendingLog(context);
		assertTrue(pending, pending.startsWith("coupon_view|") && pending.endsWith("|7|map|C005|3991400,11641100|12"));
		// This row is logged after the read, so clearUploaded must leave it, and only C006 stays
		// pending.
		LogRecorder.logCouponView(context, 7, "map", "C006", "3991000,11637400", 13);
		LogQueries.clearUploaded(context);
		assertTrue(LogQueries.getPendingLog(context).endsWith("|C006|3991000,11637400|13"));
	}
}
