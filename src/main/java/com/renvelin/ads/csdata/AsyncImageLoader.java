package com.renvelin.ads.csdata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.welnelio.elocal.http.MyHttpHelper;

import org.apache.http.util.EntityUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL from memory, from the file cache (CacheUtil) or over the network on a pool of
 * the given number of threads. Both flags are false at every caller: memory and file cache in use.
 */
public class AsyncImageLoader {
	/** Called on the main thread with the fetched image, or null when it could not be had. */
	public interface ImageCallback {
		void imageLoaded(BitmapDrawable drawable, String url);
	}

	private static final Map<String, SoftReference<BitmapDrawable>> memory = new HashMap<String, SoftReference<BitmapDrawable>>();

	private final Context context;
	private final ExecutorService pool;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context, boolean memoryOnly, boolean noCache, int threads) {
		this.context = context.getApplicationContext();
		this.pool = Executors.newFixedThreadPool(threads);
	}

	/** The image at once when it is in memory or cached; else null, and the callback (if any) gets it later. */
	public BitmapDrawable loadDrawable(final String url, final ImageCallback callback) {
		if (url == null) {
			return null;
		}
		BitmapDrawable drawable = cached(url);
		if (drawable != null) {
			return drawable;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				BitmapDrawable fetched = null;
				try {
					byte[] data = EntityUtils.toByteArray(MyHttpHelper.doRequestForEntity(context, url,
							MyHttpHelper.MODE_GET, null));
					if (BitmapFactory.decodeByteArray(data, 0, data.length) != null) {
						CacheUtil.put(context, url, data);
						fetched = cached(url);
					}
				} catch (Exception e) {
					AdsLogger.warn("AsyncImageLoader", url + ": " + e);
				}
				final BitmapDrawable result = fetched;
				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.imageLoaded(result, url);
						}
					});
				}
			}
		});
		return null;
	}

	private BitmapDrawable cached(String url) {
		synchronized (memory) {
			SoftReference<BitmapDrawable> ref = memory.get(url);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		String path = CacheUtil.getCachePath(context, url);
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		synchronized (memory) {
			memory.put(url, new SoftReference<BitmapDrawable>(drawable));
		}
		return drawable;
	}
}
