package com.welnelio.elocal.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Shows a picture from a URL in an ImageView. The placeholder is shown at once; the picture is
 * downloaded on a background thread and put on the view on the UI thread, provided the view still
 * wants that URL and still shows the placeholder set for it (a view recycled for another row, or
 * given another picture meanwhile, is left alone). Downloaded pictures are kept in memory for the
 * cache time of the request.
 * <p>
 * Call it on the UI thread.
 */
public final class UrlImageViewHelper {

	/** Default time a downloaded picture stays valid: three days. */
	public static final long CACHE_DURATION_THREE_DAYS = 3L * 24 * 60 * 60 * 1000;

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	private static final int THREAD_COUNT = 3;

	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	/** The URL each view waits for, and the placeholder drawable it was given for it. */
	private static final WeakHashMap<ImageView, Request> sPending = new WeakHashMap<ImageView, Request>();

	/** Downloads running, by URL; views asking for the same URL share one download. */
	private static final Map<String, List<ImageView>> sLoading = new HashMap<String, List<ImageView>>();

	/** Up to an eighth of the heap, counted in bytes. */
	private static final LruCache<String, CacheEntry> sCache = new LruCache<String, CacheEntry>(
			(int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, CacheEntry value) {
			return value.bitmap.getRowBytes() * value.bitmap.getHeight();
		}
	};

	private static ExecutorService sExecutor;

	private UrlImageViewHelper() {
	}

	/**
	 * Like setUrlDrawable(imageView, url, defaultResource, CACHE_DURATION_THREE_DAYS).
	 */
	public static void setUrlDrawable(ImageView imageView, String url,
			int defaultResource) {
		setUrlDrawable(imageView, url, defaultResource,
				CACHE_DURATION_THREE_DAYS);
	}

	/**
	 * Shows defaultResource, then the picture at url. A picture downloaded less than
	 * cacheDurationMs ago is shown straight from memory; 0 always downloads again. A null or empty
	 * url, or a failed download, leaves the placeholder.
	 */
	public static void setUrlDrawable(ImageView imageView, String url,
			int defaultResource, long cacheDurationMs) {
		if (imageView == null) {
			return;
		}
		if (url == null || url.trim().length() == 0) {
			sPending.remove(imageView);
			setPlaceholder(imageView, defaultResource);
			return;
		}

		CacheEntry entry = sCache.get(url);
		if (entry != null) {
			if (cacheDurationMs > 0
					&& System.currentTimeMillis() - entry.time < cacheDurationMs) {
				sPending.remove(imageView);
				imageView.setImageBitmap(entry.bitmap);
				return;
			}
		}

		setPlaceholder(imageView, defaultResource);
		sPending.put(imageView, new Request(url, imageView.getDrawable()));

		List<ImageView> waiting = sLoading.get(url);
		if (waiting != null) {
			// Already downloading: this view gets the same result.
			waiting.add(imageView);
			return;
		}
		waiting = new ArrayList<ImageView>();
		waiting.add(imageView);
		sLoading.put(url, waiting);

		final String fUrl = url;
		final int maxSize = getMaxSize(imageView.getContext());
		getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(fUrl, maxSize);
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						onLoaded(fUrl, bitmap);
					}
				});
			}
		});
	}

	private static void setPlaceholder(ImageView imageView, int defaultResource) {
		if (defaultResource != 0) {
			imageView.setImageResource(defaultResource);
		} else {
			imageView.setImageDrawable(null);
		}
	}

	/** On the UI thread: caches the picture and hands it to the views still waiting for it. */
	private static void onLoaded(String url, Bitmap bitmap) {
		List<ImageView> waiting = sLoading.remove(url);
		if (bitmap != null) {
			sCache.put(url, new CacheEntry(bitmap, System.currentTimeMillis()));
		}
		if (waiting == null) {
			return;
		}
		for (ImageView view : waiting) {
			Request request = sPending.get(view);
			if (request == null || !url.equals(request.url)) {
				// The view has since been given another URL or a picture of its own.
				continue;
			}
			sPending.remove(view);
			if (bitmap != null && view.getDrawable() == request.placeholder) {
				view.setImageBitmap(bitmap);
			}
		}
	}

	private static synchronized ExecutorService getExecutor() {
		if (sExecutor == null) {
			sExecutor = Executors.newFixedThreadPool(THREAD_COUNT,
					new ThreadFactory() {
						private int mCount = 0;

						@Override
						public Thread newThread(Runnable r) {
							Thread t = new Thread(r, "UrlImageViewHelper-"
									+ (++mCount));
							t.setDaemon(true);
							t.setPriority(Thread.NORM_PRIORITY - 1);
							return t;
						}
					});
		}
		return sExecutor;
	}

	/** The longer screen side: pictures are scaled down by powers of two to about that size. */
	private static int getMaxSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int size = Math.max(dm.widthPixels, dm.heightPixels);
		return size > 0 ? size : 1024;
	}

	/** Downloads and decodes; null on any failure. Runs on a background thread. */
	private static Bitmap download(String url, int maxSize) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			URL u = new URL(url);
			int redirects = 0;
			while (true) {
				conn = (HttpURLConnection) u.openConnection();
				conn.setConnectTimeout(CONNECT_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				conn.setInstanceFollowRedirects(true);
				int code = conn.getResponseCode();
				// HttpURLConnection does not follow a redirect between http and https by itself.
				if ((code == HttpURLConnection.HTTP_MOVED_PERM
						|| code == HttpURLConnection.HTTP_MOVED_TEMP
						|| code == HttpURLConnection.HTTP_SEE_OTHER)
						&& redirects < 5) {
					String location = conn.getHeaderField("Location");
					conn.disconnect();
					conn = null;
					if (location == null) {
						return null;
					}
					u = new URL(u, location);
					redirects++;
					continue;
				}
				if (code != HttpURLConnection.HTTP_OK) {
					return null;
				}
				break;
			}
			in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bos.write(buffer, 0, count);
			}
			byte[] data = bos.toByteArray();
			return decode(data, maxSize);
		} catch (IOException e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		} catch (OutOfMemoryError e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static Bitmap decode(byte[] data, int maxSize) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (bounds.outWidth / (sample * 2) >= maxSize
				|| bounds.outHeight / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
	}

	private static final class Request {
		final String url;
		final Drawable placeholder;

		Request(String url, Drawable placeholder) {
			this.url = url;
			this.placeholder = placeholder;
		}
	}

	private static final class CacheEntry {
		final Bitmap bitmap;
		final long time;

		CacheEntry(Bitmap bitmap, long time) {
			this.bitmap = bitmap;
			this.time = time;
		}
	}
}
