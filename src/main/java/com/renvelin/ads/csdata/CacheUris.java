package com.renvelin.ads.csdata;

import android.net.Uri;

/**
 * The image cache of CacheProvider: one row of cacheinfo_table for each cached file, with the
 * columns uri, file_path, size and time (last use).
 */
public class CacheUris {
	public static final Uri CONTENT_URI = Uri.parse("content://com.renvelin.ads.cacheprovider/cacheinfo");
}
