/*
 * Exercises AppInfoContract's provider and the two search-history providers through a
 * ContentResolver: insert, update, query by row or by table, and delete. first() returns the named
 * column of the row with the highest _id, or null when nothing matches. The search-history test
 * also checks that the two providers keep separate rows and that an item URI refuses an insert.
 */
package com.renvelin.lbswm.content;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** The store's providers as their callers use them, through a ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Every value is stored in its string form, so version 2.1 is stored as the text 2.1.
	 */
	private static ContentValues values(String column, Object value) {
		ContentValues v = new ContentValues();
		v.put(column, String.valueOf(value));
		return v;
	}

	/**
	 * Sorting by _id DESC puts the newest row first. An empty args array becomes null selection
	 * args.
	 */
	private String first(Uri uri, String column, String selection, String... args) {
		Cursor c = resolver.query(uri, null, selection, args.length == 0 ? null : args, "_id DESC");
		try {
			return c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
		} finally {
			c.close();
		}
	}

	@Test
	public void appInfoProviderKeepsTheAppRecords() {
		ContentValues app = values("name", "天气助手");
		// An explicit _id sets the row id, so the returned URI ends in 103.
		app.put("_id", 103);
		Uri item = resolver.insert(AppInfoContract.CONTENT_URI, app);
		assertEquals(ContentUris.withAppendedId(AppInfoContract.CONTENT_URI, 103), item);
		resolver.insert(AppInfoContract.CONTENT_URI, values("name", "周边美食"));

		// The row URI and the name selection together match exactly one row.
		assertEquals(1, resolver.update(item, values("version", "2.1"), "name = ?", new String[] { "天气助手" }));
		assertEquals("2.1", first(item, "version", null));
		// 周边美食 was inserted second without an id, so it gets an _id above 103 and comes first
		// under _id DESC.
		assertEquals("周边美食", first(AppInfoContract.CONTENT_URI, "name", null));
		assertEquals(1, resolver.delete(item, null, null));
		assertNull(first(item, "name", null));
		// A delete on the table URI with no selection removes what is left, which is the single
		// 周边美食 row.
		assertEquals(1, resolver.delete(AppInfoContract.CONTENT_URI, null, null));
	}

	@Test
	public void searchHistoryProviderKeepsTheStoresAndTheStationsKeywordsApart() {
		resolver.insert(SearchHistory.CONTENT_URI, values("history", "公交"));
		Uri station = resolver.insert(SearchHistoryProvider.CONTENT_URI, values("content", "天河城"));
		// Each provider's query sees only its own keyword, showing the two keep separate rows.
		assertEquals("公交", first(SearchHistory.CONTENT_URI, "history", "history = ?", "公交"));
		assertEquals("天河城", first(SearchHistoryProvider.CONTENT_URI, "content", null));

		assertEquals(1, resolver.update(station, values("content", "体育西路"), null, null));
		assertEquals("体育西路", first(station, "content", null));
		// This delete goes through the table URI with a selection that matches the updated
		// content.
		assertEquals(1, resolver.delete(SearchHistoryProvider.CONTENT_URI, "content = ?", new String[] { "体育西路" }));
		assertNull(first(SearchHistoryProvider.CONTENT_URI, "content", null));
		// The other provider's row survives that delete.
		assertEquals("公交", first(SearchHistory.CONTENT_URI, "history", null));
		try {
			// An item URI carries an id, and insert rejects it with IllegalArgumentException.
			resolver.insert(ContentUris.withAppendedId(SearchHistory.CONTENT_URI, 3), values("history", "x"));
			fail("an item URI takes no insert");
		} catch (IllegalArgumentException expected) {
		}
	}
}
