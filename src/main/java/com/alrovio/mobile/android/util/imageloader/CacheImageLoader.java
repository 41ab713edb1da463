/*
 * A single shared loader fetches images by URL on a pool of three worker threads and decodes them
 * to bitmaps. It can keep them in an in-memory LRU cache, and it posts each result to the main
 * thread. Callers must set the ImageView's tag to the URL before calling load, because the bitmap
 * is only applied while the tag still equals that URL.
 */
package com.alrovio.mobile.android.util.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*-----------------------------------------------------------------------------------------
 *@desc Loads images in the background and keeps them in memory; the image is set on the
 *      main thread only if the view's tag still names its URL
 *-----------------------------------------------------------------------------------------
 **/
public class CacheImageLoader {

	private static final int TIMEOUT = 30000;
	private static CacheImageLoader instance;

	/**
	 * The 4 MB limit is counted in bytes through sizeOf. For example, a 500×500 ARGB_8888 bitmap
	 * uses 1,000,000 bytes, about a quarter of the cache.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	private CacheImageLoader() {
	}

	public static synchronized CacheImageLoader getInstance(Context context) {
		if (instance == null) instance = new CacheImageLoader();
		return instance;
	}

	public void load(final ImageView view, final String url, final boolean useCache) {
		// A cache hit sets the image right away on the calling thread, without checking the tag.
		// When useCache is false, both the lookup and the store are skipped.
		Bitmap cached = useCache ? cache.get(url) : null;
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					URLConnection conn = new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					InputStream in = conn.getInputStream();
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// A failed download, or a stream BitmapFactory cannot decode, leaves the view
				// unchanged.
				if (bitmap == null) return;
				if (useCache) cache.put(url, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// By now a recycled row may have been rebound to another URL, and the tag
						// check drops such stale results.
						if (url.equals(view.getTag())) view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}
}
