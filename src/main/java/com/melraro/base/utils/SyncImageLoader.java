package com.melraro.base.utils;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads pictures from the net on a thread and hands them to the callback on the main thread.
 * The size constants are url suffixes asking the image host for a scaled copy.
 */
public class SyncImageLoader {

	public static final String DEFAULT_SIZE = "?size=200";
	public static final String CUSTOMER_SIZE_82 = "?size=82";
	public static final String CUSTOMER_SIZE_2000 = "?size=2000";

	public interface ImageCallback {
		void imageLoaded(Drawable drawable, String url);
	}

	private static final HashMap<String, SoftReference<Drawable>> cache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** A cached picture goes to the callback at once, else it is loaded and handed on later. */
	public Drawable loadDrawable(final String url, final ImageCallback callback) {
		synchronized (cache) {
			SoftReference<Drawable> ref = cache.get(url);
			Drawable cached = ref == null ? null : ref.get();
			if (cached != null) {
				callback.imageLoaded(cached, url);
				return cached;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = load(url);
				if (drawable != null) {
					synchronized (cache) {
						cache.put(url, new SoftReference<Drawable>(drawable));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoaded(drawable, url);
					}
				});
			}
		}).start();
		return null;
	}

	private static Drawable load(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			try {
				return Drawable.createFromStream(in, "src");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogUtil.e("SyncImageLoader", "load " + url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
