/*
 * Exercises the image cache's provider together with CacheUtil. Rows inserted at
 * CacheUris.CONTENT_URI point at empty files in the cache directory. The tests check that updates
 * and queries see a row, that deleting a row removes its file and its size, and that trimCache
 * drops the least recently touched rows until 4,000,000 bytes remain. Every file written here is
 * empty, so the passing totals show that the cache adds up the size column rather than file
 * lengths.
 */
package com.renvelin.ads.csdata;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The image cache through its provider: rows and their files, and trimming to 4 MiB. */
@RunWith(RobolectricTestRunner.class)
public class CacheProviderTest {
	private Context context;
	private ContentResolver resolver;

	@Before
	public void start() {
		context = RuntimeEnvironment.getApplication();
		resolver = context.getContentResolver();
	}

	/**
	 * Creates an empty file named after the URL's last path segment (a.png for .../image/a.png)
	 * and records it with a declared size and time, so the declared size need not match the file.
	 */
	private Uri insert(String url, int size, long time) throws Exception {
		File file = new File(context.getCacheDir(), url.substring(url.lastIndexOf('/') + 1));
		new FileOutputStream(file).close();
		ContentValues values = new ContentValues();
		values.put("uri", url);
		values.put("file_path", file.getPath());
		values.put("size", size);
		values.put("time", time);
		return resolver.insert(CacheUris.CONTENT_URI, values);
	}

	@Test
	public void rowsAreInsertedQueriedUpdatedAndDeletedWithTheirFiles() throws Exception {
		Uri row = insert("http://api.elocal.example:8080/ads/image/a.png", 10, 1);
		ContentValues used = new ContentValues();
		used.put("time", 5);
		// The update goes through the row URI, so it touches only that row and returns 1.
		assertEquals(1, resolver.update(row, used, null, null));
		try (Cursor c = resolver.query(row, new String[] { "uri", "time" }, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("http://api.elocal.example:8080/ads/image/a.png", c.getString(0));
			assertEquals(5, c.getLong(1));
		}
		// getCachePath finds the file by the original URL, not by the file name.
		String path = CacheUtil.getCachePath(context, "http://api.elocal.example:8080/ads/image/a.png");
		assertTrue(new File(path).isFile());
		// Deleting the row also deletes its file and takes its size out of the total, which leaves
		// 0.
		assertEquals(1, resolver.delete(row, null, null));
		assertFalse(new File(path).exists());
		assertEquals(0, CacheUtil.getCacheSize(context));
	}

	@Test
	public void trimmingDropsTheLeastRecentlyUsedUntilFourMegabytesRemain() throws Exception {
		// The three sizes total 5,000,000, so the trim must remove 1,000,000 to get down to
		// 4,000,000.
		insert("http://x.example/old.png", 3000000, 1);
		insert("http://x.example/mid.png", 1000000, 2);
		insert("http://x.example/new.png", 1000000, 3);
		// This lookup marks old.png as used. Although its time 1 is the oldest, mid.png (time 2)
		// becomes the least recently used and is removed, leaving 3,000,000 + 1,000,000.
		CacheUtil.getCachePath(context, "http://x.example/old.png");
		CacheUtil.trimCache(context);
		assertEquals(4000000, CacheUtil.getCacheSize(context));
		// A trimmed entry is gone both from lookups and from disk.
		assertEquals(null, CacheUtil.getCachePath(context, "http://x.example/mid.png"));
		assertFalse(new File(context.getCacheDir(), "mid.png").exists());
	}
}
