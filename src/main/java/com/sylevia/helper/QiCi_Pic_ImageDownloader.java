/*
 * Loads a page image into a MyImageView, with a ProgressBar showing status. A memory-cache hit is
 * shown at once. Otherwise ImageLoader.getBitmap runs on the shared thread pool and the result is
 * applied on the UI thread. The view's tag, made from the index and the URL, keeps stale results
 * off the view.
 */
package com.sylevia.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.sylevia.android_xpaper.R;

import org.json.JSONArray;

/**
 * 版面图下载：后台取图(经ImageLoader缓存)，取完隐藏进度条，把图片和热区交给MyImageView。
 * 同一MyImageView又请求了别的版(index)或别的图时，先前请求的结果不再显示。
 */
public class QiCi_Pic_ImageDownloader {
	private Context context;
	private ImageLoader imageLoader;

	public QiCi_Pic_ImageDownloader(Context context) {
		this.context = context;
		this.imageLoader = new ImageLoader(context);
	}

	public void download(final String url, final MyImageView imageView,
			final ProgressBar progressBar, final int index, final JSONArray points) {
		// 记下这个View最后请求的是哪一版的哪张图
		final String request = index + "|" + url;
		// Set before the cache check, so even an instant cache hit overrides any request still
		// running for this view.
		imageView.setTag(request);
		Bitmap bitmap = imageLoader.getMemoryBitmap(url);
		if (bitmap != null) {
			imageView.setImage(bitmap, points);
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
				// A stale result also leaves the progress bar as the newer request set it.
				if (!request.equals(imageView.getTag()))
					return;
				progressBar.setVisibility(View.GONE);
				if (result != null)
					imageView.setImage(result, points);
				else
					Toast.makeText(context, R.string.loading_failed,
							Toast.LENGTH_SHORT).show();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
