/*
 * Loads page images for an ImageView while a ProgressBar is shown, using ImageLoader's memory
 * cache first and an AsyncTask on the thread pool otherwise. A weak map records the last URL asked
 * for each view. A finished task only touches the view when its URL is still the latest one
 * requested.
 */
package com.sylevia.helper;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.WeakHashMap;

/**
 * 版面图片下载：后台取图(经ImageLoader缓存)，取完显示到ImageView并隐藏进度条。
 * 同一ImageView先后下载多张时只显示最后请求的那张。
 */
public class ImageDownloader {
	private ImageLoader imageLoader;
	/**
	 * The keys are weak, so a view that is gone no longer keeps its entry alive.
	 */
	private WeakHashMap<ImageView, String> requested = new WeakHashMap<ImageView, String>();

	public void download(final String url, final ImageView imageView,
			final ProgressBar progressBar) {
		if (imageLoader == null)
			imageLoader = new ImageLoader(imageView.getContext());
		// The request is recorded before the cache check, so a memory hit also makes any earlier
		// pending task for this view stale.
		requested.put(imageView, url);
		Bitmap bitmap = imageLoader.getMemoryBitmap(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			progressBar.setVisibility(View.GONE);
			return;
		}
		progressBar.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return imageLoader.getBitmap(url);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// A stale result is dropped without touching the bar, because the newer request
				// still owns it.
				if (!url.equals(requested.get(imageView)))
					return;
				if (result != null)
					imageView.setImageBitmap(result);
				progressBar.setVisibility(View.GONE);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
