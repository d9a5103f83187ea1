/*
 * Downloads list-row images in the background through ImageLoader and shows them in each
 * ImageView, keeping finished images in ImageLoader's shared memory cache. download checks the
 * memory cache first; on a miss it puts a grey DownloadedDrawable in the view, and that
 * placeholder holds a weak reference to the BitmapDownloaderTask it is waiting for.
 * cancelPotentialDownload and onPostExecute both find the task again through the view's current
 * drawable. A recycled row that asks for another URL therefore cancels the old task. A late result
 * is dropped because the view no longer holds that task's placeholder.
 */
package com.sylevia.android.imagedownloader;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sylevia.helper.ImageLoader;

import java.lang.ref.WeakReference;

/**
 * 列表行图片的异步下载，图片存在内存缓存中(经ImageLoader)。
 * 下载中的ImageView显示一个占位图，占位图记着它的下载任务：列表行被复用、改下别的图片时，
 * 旧任务被取消，它的结果也不会显示到这一行上。
 */
public class ImageDownloader {

	/**
	 * CORRECT：异步下载，并按上面的方式保证复用的行显示正确的图片
	 */
	public enum Mode {
		CORRECT
	}

	private Mode mode = Mode.CORRECT;
	private ImageLoader imageLoader;

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void download(String url, ImageView imageView) {
		// The loader is created lazily from the first view's context and is then reused for every
		// later call.
		if (imageLoader == null)
			imageLoader = new ImageLoader(imageView.getContext());
		// An empty URL never equals a pending task's URL, so any download on this view is
		// cancelled before the view is cleared.
		if (TextUtils.isEmpty(url)) {
			cancelPotentialDownload(null, imageView);
			imageView.setImageDrawable(null);
			return;
		}
		Bitmap bitmap = imageLoader.getMemoryBitmap(url);
		if (bitmap != null) {
			// The pending task is cancelled even on a cache hit, because its result is no longer
			// wanted once the cached bitmap replaces the placeholder.
			cancelPotentialDownload(url, imageView);
			imageView.setImageBitmap(bitmap);
		} else if (cancelPotentialDownload(url, imageView)) {
			BitmapDownloaderTask task = new BitmapDownloaderTask(url, imageView);
			// The placeholder must be in place before the task runs, because onPostExecute accepts
			// its result only while this drawable still points at the task.
			imageView.setImageDrawable(new DownloadedDrawable(task));
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * 取消这个ImageView上下载别的图片的任务；同一图片已在下载时返回false(不必再下载)
	 */
	private static boolean cancelPotentialDownload(String url, ImageView imageView) {
		BitmapDownloaderTask task = getBitmapDownloaderTask(imageView);
		if (task != null) {
			// With a null url (the empty-URL case) equals is false, so the task is cancelled.
			if (task.url.equals(url))
				return false;
			task.cancel(true);
		}
		return true;
	}

	private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof DownloadedDrawable)
			return ((DownloadedDrawable) drawable).taskReference.get();
		return null;
	}

	private class BitmapDownloaderTask extends AsyncTask<Void, Void, Bitmap> {
		private String url;
		private WeakReference<ImageView> imageViewReference;

		BitmapDownloaderTask(String url, ImageView imageView) {
			this.url = url;
			this.imageViewReference = new WeakReference<ImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return imageLoader.getBitmap(url);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			ImageView imageView = imageViewReference.get();
			// 只有这一行仍在等这个任务时才显示
			if (imageView != null && getBitmapDownloaderTask(imageView) == this) {
				if (bitmap != null)
					imageView.setImageBitmap(bitmap);
				else
					imageView.setImageDrawable(null);
			}
		}
	}

	private static class DownloadedDrawable extends ColorDrawable {
		private WeakReference<BitmapDownloaderTask> taskReference;

		DownloadedDrawable(BitmapDownloaderTask task) {
			super(Color.LTGRAY);
			taskReference = new WeakReference<BitmapDownloaderTask>(task);
		}
	}
}
