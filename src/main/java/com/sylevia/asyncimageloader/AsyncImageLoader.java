/*
 * Loads network images as Drawables, keyed by URL, in a cache of soft references that the garbage
 * collector may clear under memory pressure. loadDrawable returns a live cached entry at once.
 * Otherwise it starts a new thread that downloads with loadImageFromUrl, stores the result and
 * posts it to a main-looper Handler, which then calls the caller's ImageCallback.
 */
package com.sylevia.asyncimageloader;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片：图片在后台线程下载，按 URL 缓存（软引用），下载完在主线程回调。
 */
public class AsyncImageLoader {

	/**
	 * The map is synchronized because worker threads put entries while the calling thread reads
	 * them.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	/**
	 * Returns the cached picture at once, or null and starts a download whose picture reaches
	 * imageCallback on the main thread (only when the download succeeds).
	 */
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		SoftReference<Drawable> softReference = imageCache.get(imageUrl);
		if (softReference != null && softReference.get() != null) {
			return softReference.get();
		}
		// The Handler is tied to the main looper, so imageLoaded runs on the UI thread whichever
		// thread called loadDrawable.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		// Every cache miss starts its own thread; repeated calls for one URL before it is cached
		// each download it again.
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				// On failure nothing is cached and the callback is never called, so the caller
				// keeps whatever it showed for the null return.
				if (drawable != null) {
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					handler.sendMessage(handler.obtainMessage(0, drawable));
				}
			}
		}.start();
		return null;
	}

	/**
	 * Opens the URL and decodes the stream, closing it in the finally block. An IOException gives
	 * null, and the decoder can also return null for data it cannot read.
	 */
	public static Drawable loadImageFromUrl(String url) {
		try {
			InputStream is = new URL(url).openStream();
			try {
				return Drawable.createFromStream(is, "src");
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
